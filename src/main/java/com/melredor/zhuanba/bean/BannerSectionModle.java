/*
 * Describes a banner section's layout as strings: counts, heights, column ratios and a combine
 * list, with helpers that split those strings into arrays. getHeightRatio and getColumnWidthRatio
 * pass section_height and section_ratio to StringUtils.splitToFloats with a comma separator.
 * getSectionCombineStr splits section_combine on semicolons. BannerModle.getBannerSectionObject
 * builds instances of this class from JSON.
 */
package com.melredor.zhuanba.bean;

import com.melredor.zhuanba.utils.StringUtils;

public class BannerSectionModle extends BaseModle {
    private String section_bg_n;
    /**
     * Row and column counts default to "0" rather than null, so an instance created without them
     * reports zero. Both argument constructors overwrite these with whatever is passed, null
     * included.
     */
    private String section_row_count="0";
    /**
     * Unlike the other fields this one is public, so it can be read or changed without its
     * accessor.
     */
    public String section_column_count="0";
    private String section_height;
    private String section_ratio;
    private String section_combine;
    private String section_show_type;
    private String section_params;

    public BannerSectionModle() {
    }

    /**
     * Argument order here is bg, row count, ratio, height, column count, combine, whereas the
     * other constructor takes height second. Since every argument is a string, swapping them
     * silently stores values in the wrong fields.
     */
    public BannerSectionModle(String section_bg_n, String section_row_count, String section_ratio,
                              String section_height, String section_column_count, String section_combine) {
        this.section_bg_n = section_bg_n;
        this.section_row_count = section_row_count;
        this.section_ratio = section_ratio;
        this.section_height = section_height;
        this.section_column_count = section_column_count;
        this.section_combine = section_combine;
    }

    public BannerSectionModle(String section_bg_n, String section_height,
                              String section_row_count, String section_column_count,
                              String section_ratio, String section_combine, String section_show_type, String section_params) {
        this.section_bg_n = section_bg_n;
        this.section_height = section_height;
        this.section_row_count = section_row_count;
        this.section_column_count = section_column_count;
        this.section_ratio = section_ratio;
        this.section_combine = section_combine;
        this.section_show_type = section_show_type;
        this.section_params = section_params;
    }

    public String getSection_bg_n() {
        return section_bg_n;
    }

    public void setSection_bg_n(String section_bg_n) {
        this.section_bg_n = section_bg_n;
    }

    public String getSection_column_count() {
        return section_column_count;
    }

    public void setSection_column_count(String section_column_count) {
        this.section_column_count = section_column_count;
    }

    public String getSection_height() {
        return section_height;
    }

    public void setSection_height(String section_height) {
        this.section_height = section_height;
    }

    public String getSection_ratio() {
        return section_ratio;
    }

    public void setSection_ratio(String section_ratio) {
        this.section_ratio = section_ratio;
    }

    public String getSection_row_count() {
        return section_row_count;
    }

    public void setSection_row_count(String section_row_count) {
        this.section_row_count = section_row_count;
    }

    public String getSection_combine() {
        return section_combine;
    }

    public void setSection_combine(String section_combine) {
        this.section_combine = section_combine;
    }

    public String getSection_show_type() {
        return section_show_type;
    }

    public void setSection_show_type(String section_show_type) {
        this.section_show_type = section_show_type;
    }

    public String getSection_params() {
        return section_params;
    }

    public void setSection_params(String section_params) {
        this.section_params = section_params;
    }

    /**
     * Splits section_combine on ";", so "a;b;c" gives three entries. A null section_combine throws
     * NullPointerException, which is caught and returned as null. String.split drops trailing
     * empty strings, so "a;b;" gives two entries.
     */
    public String[] getSectionCombineStr() {
        String[] strings = null;
        try {
            strings=section_combine.split(";");
        } catch (Exception e) {
            return null;
        }
        return strings;
    }

    public float[] getHeightRatio() {
        return  StringUtils.splitToFloats(",",getSection_height());
    }

    public float[] getColumnWidthRatio(){
        return  StringUtils.splitToFloats(",",getSection_ratio());
    }
}
