/*
 * Declares a fragment type that adds nothing to what BaseFragment already provides.
 */
package com.draralia.drwidget_gabinet.fragments.referrals;

import com.weldanor.utils.user_interface.fragments.BaseFragment;

public class ReferralsListFragment extends BaseFragment
{
}
