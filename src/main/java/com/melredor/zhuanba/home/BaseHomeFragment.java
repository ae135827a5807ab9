package com.melredor.zhuanba.home;

public abstract class BaseHomeFragment extends BannerFragment {
}
