package com.bririrex.app.ui.fragment;

import androidx.fragment.app.Fragment;

/**
 * 所有页面 Fragment 的基类
 */
public abstract class AbsFragment extends Fragment {
}
