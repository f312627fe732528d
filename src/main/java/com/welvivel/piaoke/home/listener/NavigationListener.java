package com.welvivel.piaoke.home.listener;

/**
 * 首页导航: 各个 tab 页持有它
 */
public interface NavigationListener {
}
