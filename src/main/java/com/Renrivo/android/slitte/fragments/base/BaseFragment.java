package com.Renrivo.android.slitte.fragments.base;

import android.support.v4.app.Fragment;

/** Base of the tapp fragments that are not lists. */
public abstract class BaseFragment extends Fragment
{
}
