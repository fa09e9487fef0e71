/*
 * Stand-in for FragmentNavigationController (kr.pe.burt), which no registry serves: a stack of
 * fragments in one container; present sets the root, push covers the top, pop uncovers it.
 */
package kr.pe.burt.android.lib.fragmentnavigationcontroller;

import android.app.FragmentManager;

import java.util.ArrayList;

/**
 * Present resets the list to one root; push needs a root and hides the top before adding; pop
 * shows the one below and never removes the root.
 */
public class FragmentNavigationController {
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final ArrayList<AndroidFragment> stack = new ArrayList<>();

    private FragmentNavigationController(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public static FragmentNavigationController navigationController(FragmentManager fragmentManager, int containerId) {
        return new FragmentNavigationController(fragmentManager, containerId);
    }

    public void presentFragment(AndroidFragment fragment) {
        stack.clear();
        stack.add(fragment);
        fragmentManager.beginTransaction().replace(containerId, fragment).commit();
    }

    public void pushFragment(AndroidFragment fragment) {
        fragmentManager.beginTransaction().hide(stack.get(stack.size() - 1)).add(containerId, fragment).commit();
        stack.add(fragment);
    }

    public void popFragment() {
        if (stack.size() < 2) {
            return;
        }
        AndroidFragment top = stack.remove(stack.size() - 1);
        fragmentManager.beginTransaction().remove(top).show(stack.get(stack.size() - 1)).commit();
    }
}
