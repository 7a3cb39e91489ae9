/*
 * Wraps a FragmentManager replace transaction for page navigation. It uses slide animations when
 * the container already holds a fragment, and no animation for the first page or when
 * isContactTransfer is set. The public addFragment only forwards to the private implementation.
 * getTopFragment returns the last entry of the manager's fragment list, or null when the list is
 * empty.
 */
package net.garrimex.ui.dialog2;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import net.garrimex.R;

public class FragmentHelper {

    /**
     * 返回当前顶层的Fragment
     *
     * @param fragmentManager manager
     * @return fragment
     */
    public static Fragment getTopFragment(FragmentManager fragmentManager) {
        List<Fragment> fragmentList = fragmentManager.getFragments();
        return fragmentList.size() > 0 ? fragmentList.get(fragmentList.size() - 1) : null;
    }

    /**
     * 添加 Fragment 实现页面跳转
     *
     * @param fragmentManager 用来控制Fragment中的对象的，比如查找、弹出、添加等        fragment
     * @param containerViewId 用来装载fragment的布局容器
     * @param fragment        要显示的fragment
     */
    private static void addFragmentInternal(FragmentManager fragmentManager, int containerViewId, Fragment fragment, String tag, String backName, boolean hideLastFragment, boolean isContactTransfer) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so going back slides in the
        // opposite direction.
        if (null != fragmentManager.findFragmentById(containerViewId) && !isContactTransfer) {
            transaction.setCustomAnimations(R.anim.garrimex_slide_in_from_right, R.anim.garrimex_slide_out_to_left, R.anim.garrimex_slide_in_from_left, R.anim.garrimex_slide_out_to_right);
        } else {
            transaction.setCustomAnimations(0, 0, 0, 0);
        }
        // Replace removes whatever the container holds before adding the new fragment under the
        // given tag.
        transaction.replace(containerViewId, fragment, tag);
        // Only a non-empty backName puts the transaction on the back stack; with null or "", back
        // does not return to the previous page.
        if (!TextUtils.isEmpty(backName)) {
            transaction.addToBackStack(backName);
        }
        // Allowing state loss avoids an exception after the host has saved its state, at the cost
        // of possibly losing this transaction on restore.
        transaction.commitAllowingStateLoss();
        // hideLastFragment only forces the pending transaction to run now, so the replacement is
        // complete when this method returns.
        if (hideLastFragment) {
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * 添加 Fragment 实现页面跳转
     *
     * @param fragmentManager 用来控制Fragment中的对象的，比如查找、弹出、添加等        fragment
     * @param containerViewId 用来装载fragment的布局容器
     * @param fragment        要显示的fragment
     */
    public static void addFragment(FragmentManager fragmentManager, int containerViewId, Fragment fragment, String tag, String backName, boolean hideLastFragment, boolean isContactTransfer) {
        addFragmentInternal(fragmentManager, containerViewId, fragment, tag, backName, hideLastFragment, isContactTransfer);
    }
}
