/*
 * Reads the visible items of a menu or submenu by calling their non-public getVisibleItems method
 * through reflection. Both methods return null after printing the stack trace if lookup, access or
 * invocation fails, so callers must check for null.
 */
package com.zenlalio.coolshare.bottombar;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.android.internal.view.menu.SubMenuBuilder;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * @hide
 * 通过反射获取菜单的可见项。
 */
public final class MenuUtils {

    private MenuUtils(){
    }

    public static ArrayList<MenuItemImpl> getMenuVisibleItems(MenuBuilder menu){
        ArrayList<MenuItemImpl> items = null;
        try {
            // getDeclaredMethod ignores inherited methods, so this finds the method only if the
            // menu's runtime class declares it itself.
            Method method = menu.getClass().getDeclaredMethod("getVisibleItems");
            method.setAccessible(true);
            items = (ArrayList<MenuItemImpl>) method.invoke(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    public static ArrayList<MenuItemImpl> getSubMenuVisibleItems(SubMenuBuilder submenu){
        ArrayList<MenuItemImpl> items = null;
        try {
            // The lookup moves to the parent of the submenu's runtime class, because
            // getDeclaredMethod does not search inherited methods.
            Method method = submenu.getClass().getSuperclass().getDeclaredMethod("getVisibleItems");
            method.setAccessible(true);
            items = (ArrayList<MenuItemImpl>) method.invoke(submenu);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }
}
