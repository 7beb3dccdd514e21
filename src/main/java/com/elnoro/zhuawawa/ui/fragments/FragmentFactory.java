/*
 * Maps a tab name to a BaseFragment and keeps the first instance made for each name in a static
 * map. Later calls with that name return the same object for the life of the process.
 */
package com.elnoro.zhuawawa.ui.fragments;

import com.elnoro.zhuawawa.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentFactory {

    private static Map<String,BaseFragment> fragmentCache = new HashMap<String, BaseFragment>();

    public static BaseFragment getFragment(String typeName) {
        BaseFragment fragment = fragmentCache.get(typeName);
        if (fragment == null) {
            if ("user".equals(typeName)) {
                fragment = new UserFragment();
            } else if ("home".equals(typeName)) {
                fragment = new HomeFragment();
            } else if ("ranking".equals(typeName)) {
                fragment = new RankingFragment();
            }else if ("gift".equals(typeName)) {
                // the gift tab has no fragment
            }else if ("wallet".equals(typeName)) {
                fragment = new MyCoinsTotoroFragment();
            } else if ("baby".equals(typeName)) {
                fragment = new MyBollsFragment();
            }else if ("about".equals(typeName)) {
                fragment = new AboutFragment();
            }else if ("rechargeBills".equals(typeName)) {
                fragment = new RechargeBillsFragment();
            }else if ("wx".equals(typeName)) {
                fragment = new WxFragment();
            }
            // Names with no match, and "gift", store null. The lookup then returns null again, so
            // each later call for them runs the chain again and returns null.
            fragmentCache.put(typeName,fragment);
        }
        return fragment;
    }
}
