/*
 * Supplies one Bollywood_Fragment page per category name, using a copy of the list taken at
 * construction.
 */
package com.example.liteformvmaster.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.liteformvmaster.fragments.Bollywood_Fragment;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<String> categories = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm, ArrayList<String> categories) {
        super(fm);
        this.categories.clear();
        this.categories.addAll(categories);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position; the
        // category reaches the fragment through its "category" argument, which survives fragment
        // recreation.
        Fragment fragment = new Bollywood_Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", categories.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }
}
