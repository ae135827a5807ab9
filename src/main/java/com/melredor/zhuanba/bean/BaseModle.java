/*
 * Common Serializable root for the bean classes, with a fixed serialization id and no members.
 */
package com.melredor.zhuanba.bean;

import java.io.Serializable;

public class BaseModle implements Serializable {
    private static final long serialVersionUID = -7060210544600464481L;
}
