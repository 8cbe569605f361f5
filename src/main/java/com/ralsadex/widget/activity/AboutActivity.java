/*
 * Screen whose behaviour lives in AboutActivityDelegate; the presenter only names that class for
 * the ActivityPresenter base.
 */
package com.ralsadex.widget.activity;

import com.ralsadex.mvp.presenter.ActivityPresenter;
import com.ralsadex.widget.delegate.AboutActivityDelegate;

public class AboutActivity extends ActivityPresenter<AboutActivityDelegate> {

	@Override
	protected Class<AboutActivityDelegate> getDelegateClass () {
		return AboutActivityDelegate.class;
	}


}
