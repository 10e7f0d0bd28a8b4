/*
 * Runs the cloud company-and-store flow as a five-page pager whose fragment pages let the user
 * choose or create a company, choose or create a store, or react to a lost connection. onCreate
 * either launches the welcome screen first and builds the UI only after it returns RESULT_OK, or
 * builds it at once through continueCreationSequence. getItem attaches a callback to each page,
 * and those callbacks move the pager, set the shared targetPage and pending-refresh flags, or end
 * the activity through finishWithResult. The page-change listener reads the pending flags to
 * reload a selection list when its page is shown again.
 */
package com.selvorix.pos.cloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.ScrollableViewPager;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cloud.components.cProfileInfo;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.themes.api.cInterface;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

public class pCompanyAndStoreActivity extends cGenericActivity {

	public static final String TAG = pCompanyAndStoreActivity.class.getSimpleName();
	public static final int FIRST_PAGE_INDEX = 0;
	public static final Boolean TRUE_FLAG = true;
	/**
	 * Null until continueCreationSequence runs, so while the welcome screen is pending there is no
	 * pager; the callbacks and onBackPressed check it before use.
	 */
	protected ScrollableViewPager mPager;
	public AutoCompleteTextView autoCompleteField;
	public EditText editText;
	public View headerView;
	public View footerView;
	public View contentView2;
	/**
	 * Assigned only in continueCreationSequence, always as a CompanyStorePagerAdapter, and cast
	 * back to that type wherever getFragment is needed.
	 */
	public PagerAdapter pagerAdapter;
	public final Context context = this;
	/**
	 * Must match the position handled by case 4 in getItem; both ConnectionErrorCallback handlers
	 * jump here.
	 */
	public int noConnectionPageIndex = 4;
	public int pageCount = 5;  // select company, create company, select store, create store, no connection
	/**
	 * Page that RetryOperation on the no-connection page returns to. For example, a store-list
	 * connection error sets 2 and shows page 4, and Retry then calls setCurrentItem(2).
	 */
	public int targetPage = 0;
	/**
	 * Set when a company is created but not auto-selected; the next selection of page 0 clears and
	 * reloads that page's list, then resets the flag.
	 */
	public boolean pendingCompanySelect = false;
	/**
	 * Store counterpart of pendingCompanySelect, consumed when page 2 is next selected.
	 */
	public boolean pendingStoreSelect = false;
	public int pageOffset=0;


	/**
	 * setSystemUiVisibility replaces the whole flag set, so any system UI flags set earlier are
	 * dropped and only FULLSCREEN remains.
	 */
	public void HideStatusBar() {
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
	}

	/**
	 * Reads views from the cloud layout, so it must run after setContentView;
	 * continueCreationSequence calls it last. Clicking the user image regenerates the header with
	 * true as the last argument, while the initial fill passes false. companyStoreView is used
	 * without a null check, so the layout must contain it.
	 */
	public void adjustHeaderInfo() {
		TextView userNameView = (TextView) findViewById(R.id.textview_UserName);
		TextView userEmailView = (TextView) findViewById(R.id.textview_UserEmail);
		TextView companyStoreView = (TextView) findViewById(R.id.textview_CompanyStoreSelected);

		RoundedImageView userImage = (RoundedImageView) findViewById(R.id.image_user);

		if (userImage != null) {
			userImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					cProfileInfo.GenerateUserHeader(userNameView, userEmailView, userImage, companyStoreView, true);
				}
			});
		}

		// Both branches apply the same single-line, end-aligned settings, so the company-store
		// line looks the same in full-size and compact modes.
		if (pBasics.IsFullSize()==false) {
			companyStoreView.setMaxLines(1);
			companyStoreView.setMinLines(1);
			companyStoreView.setLines(1);
			companyStoreView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
		} else {
			companyStoreView.setMaxLines(1);
			companyStoreView.setMinLines(1);
			companyStoreView.setLines(1);
			companyStoreView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
		}

		if (cCloudCommon.isLogged()) {
			if (cCloudCommon.isCompanyAndStoreSelected()) {
				if (pBasics.IsFullSize()) {
					// Only the company name is bolded. For company "Acme" and store "Main", the
					// text is "Acme · Main" and characters 0 to 4 are bold, while the separator
					// and store name stay normal.
					SpannableString spannable = new SpannableString(cCloudCommon.getSelectedCompanyName()+" · "+cCloudCommon.getSelectedStoreName());
					spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, cCloudCommon.getSelectedCompanyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					companyStoreView.setText(spannable);
				} else {
					SpannableString spannable = new SpannableString(cCloudCommon.getSelectedCompanyName()+" · "+cCloudCommon.getSelectedStoreName());
					spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, cCloudCommon.getSelectedCompanyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					companyStoreView.setText(spannable);
				}

			} else {
				// Logged in with no pair selected: the text is cleared so no earlier selection
				// stays visible.
				companyStoreView.setText("");
			}
			findViewById(R.id.rl_UserInfo).setVisibility(View.VISIBLE);
			cProfileInfo.GenerateUserHeader(userNameView, userEmailView, userImage, companyStoreView, false);
		} else {
			companyStoreView.setText("");
			// INVISIBLE rather than GONE, so the user block keeps its space in the layout.
			findViewById(R.id.rl_UserInfo).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * setStatusBarColor takes a colour value, so the resource id is resolved first.
	 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to paint the status bar with that
	 * colour.
	 */
	public void setStatusBarColor(@ColorRes int color) {
		int resourceColor = ContextCompat.getColor(this, color);
		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(resourceColor);
	}


	public class CompanyStorePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Live fragments keyed by page position, filled in getItem and pruned in destroyItem.
		 * Because the offscreen limit is 1, a page two or more positions from the current one is
		 * absent, and getFragment then returns null.
		 */
		public Map<Integer, Fragment> fragments = new HashMap<>();

		/**
		 * Non-null only during instantiateItem's call to getItem. It tells getItem to reuse this
		 * restored instance instead of creating a new one.
		 */
		private Fragment restoredFragment;

		public Fragment getFragment(int key) {
			return fragments.get(key);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Keeps the map in step with the adapter, so getFragment never returns a fragment that
			// has been destroyed.
			fragments.remove(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			// When the FragmentManager already holds a restored fragment, super returns it without
			// calling getItem, so it would have no callback and no map entry. A position already
			// in the map was built by getItem and is skipped.
			if (!fragments.containsKey(position) && item instanceof Fragment) {
				// Fragment restored from saved state: wire it through getItem.
				restoredFragment = (Fragment) item;
				getItem(position);
				// Cleared so that later getItem calls for new pages create fresh fragments.
				restoredFragment = null;
			}
			return item;
		}

		public CompanyStorePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Each case reuses restoredFragment when it matches the page type, or else creates
			// one. It then attaches that page's callback, records the fragment in the map and
			// returns it. Positions outside 0 to 4 return null.
			switch (position) {
				case 0:
					pCompanyAndStorePageSelectCompanyActivity sCA = restoredFragment instanceof pCompanyAndStorePageSelectCompanyActivity ? (pCompanyAndStorePageSelectCompanyActivity) restoredFragment : pCompanyAndStorePageSelectCompanyActivity.create(position);
					fragment = sCA;
					sCA.setOnActionCallback(new pCompanyAndStorePageSelectCompanyActivity.OnActionCallback() {
						@Override
						public void AbortSelectionCallback() {
							targetPage = 0;
							// Aborting the company choice ends the whole flow with RESULT_CANCELED
							// and no message.
							finishWithResult(false);
						}

						@Override
						public void CompanySelectedSuccessCallback() {
							targetPage = 0;
							// Goes straight to store selection without animation; create-company
							// is skipped.
							if (mPager != null) mPager.setCurrentItem(2,false);
						}

						@Override
						public void ConnectionErrorCallback() {
							targetPage = 0;
							if (mPager != null) mPager.setCurrentItem(noConnectionPageIndex,false);
						}

						@Override
						public void GotoCreateCompanyCallback() {
							targetPage = 0;
							// Without a second argument, setCurrentItem uses the pager's default
							// smooth scroll.
							if (mPager != null) mPager.setCurrentItem(1);
						}

					});
					fragments.put(position, fragment);
					return fragment;
				case 1:
					pCompanyAndStorePageNewCompanyActivity nCA = restoredFragment instanceof pCompanyAndStorePageNewCompanyActivity ? (pCompanyAndStorePageNewCompanyActivity) restoredFragment : pCompanyAndStorePageNewCompanyActivity.create(position);
					fragment = nCA;
					nCA.setOnActionCallback(new pCompanyAndStorePageNewCompanyActivity.OnActionCallback() {
						@Override
						public void CompanyNotCreatedCallback() {
							targetPage = 1;
							if (mPager != null) mPager.setCurrentItem(0);
						}

						@Override
						public void CompanyCreatedSuccessCallback(boolean mustBeSelected) {
							// When mustBeSelected is true, the flow moves on to store selection.
							// Otherwise it returns to the company list, and pendingCompanySelect
							// makes page 0 reload so the new company appears.
							if (mustBeSelected) {
								targetPage = 0;
								if (mPager != null) mPager.setCurrentItem(2,false);
							} else {
								targetPage = 1;
								pendingCompanySelect = true;
								if (mPager != null) mPager.setCurrentItem(0);
							}
						}
					});
					fragments.put(position, fragment);
					return fragment;
				case 2:
					pCompanyAndStorePageSelectStoreActivity sSA = restoredFragment instanceof pCompanyAndStorePageSelectStoreActivity ? (pCompanyAndStorePageSelectStoreActivity) restoredFragment : pCompanyAndStorePageSelectStoreActivity.create(position);
					fragment = sSA;
					sSA.setOnActionCallback(new pCompanyAndStorePageSelectStoreActivity.OnActionCallback() {
						@Override
						public void AbortSelectionCallback() {
							if (mPager != null) mPager.setCurrentItem(0,false);
						}

						@Override
						public void ConnectionErrorCallback() {
							targetPage = 2;
							if (mPager != null) mPager.setCurrentItem(noConnectionPageIndex,false);
						}

						@Override
						public void GotoCreateStoreCallback() {
							targetPage = 2;
							if (mPager != null) mPager.setCurrentItem(3);
						}

						@Override
						public void StoreSelectedSuccessCallback() {
							targetPage = 2;
							// Passing true makes finishWithResult show the continue message before
							// returning RESULT_OK.
							finishWithResult(true);
						}

						@Override
						public void StoreSelectedSuccessNoNewCallback() {
							targetPage = 2;
							finishWithResult(false);
						}
					});
					fragments.put(position, fragment);
					return fragment;
				case 3:
					pCompanyAndStorePageNewStoreActivity nSA = restoredFragment instanceof pCompanyAndStorePageNewStoreActivity ? (pCompanyAndStorePageNewStoreActivity) restoredFragment : pCompanyAndStorePageNewStoreActivity.create(position);
					fragment = nSA;
					nSA.setOnActionCallback(new pCompanyAndStorePageNewStoreActivity.OnActionCallback() {
						@Override
						public void StoreCreatedSuccessCallback(boolean mustBeSelected, boolean showContinue) {
							// When mustBeSelected is true, the flow ends cancelled with no
							// message. Otherwise it returns to store selection, and
							// pendingStoreSelect reloads the store list when page 2 is selected.
							if (mustBeSelected) {
								targetPage = 2;
								finishWithResult(false);
							} else {
								targetPage = 3;
								pendingStoreSelect = true;
								if (mPager != null) mPager.setCurrentItem(2);
							}
						}

						@Override
						public void StoreNotCreatedCallback() {
							targetPage = 3;
							if (mPager != null) mPager.setCurrentItem(2);
						}

					});
					fragments.put(position, fragment);
					return fragment;
				case 4:
					pCompanyAndStorePageNoConnectionActivity nCTA = restoredFragment instanceof pCompanyAndStorePageNoConnectionActivity ? (pCompanyAndStorePageNoConnectionActivity) restoredFragment : pCompanyAndStorePageNoConnectionActivity.create(position);
					fragment = nCTA;
					nCTA.setOnActionCallback(new pCompanyAndStorePageNoConnectionActivity.OnActionCallback() {
						@Override
						public void RetryOperation() {
							// Returns, without animation, to whichever page last recorded itself
							// in targetPage before the connection error.
							if (mPager != null) mPager.setCurrentItem(targetPage,false);
						}

						@Override
						public void AbortOperation() {
							pCompanyAndStoreActivity.this.finishWithResult(false);
						}
					});
					fragments.put(position, fragment);
					return fragment;
				default:
					return null;
			}
		}

		@Override
		public int getCount() {
			// Read on each call, so changing pageCount changes how many pages the pager offers;
			// only positions 0 to 4 have fragments.
			return pageCount;
		}
	}

	private void ensureFlagTrue(String methodName) {
		TRUE_FLAG.booleanValue();
	}

	public void continueCreationSequence() {
		// Runs from onCreate when the welcome screen was already shown, or from onActivityResult
		// after it returns RESULT_OK.
		setContentView(R.layout.cloud_activity_company);

		// Both scale-visor actions are empty, so weight changes and product clears have no effect
		// on this screen.
		computeScaleVisor((LinearLayout) findViewById(R.id.layout_scale_visor),
				cScaleVisor.ScaleVisorLocation.CloudScreen, null, new IScaleVisorActions() {
					@Override
					public void weightChanged() {

					}

					@Override
					public void clearScaleProduct() {

					}
				});

		View layoutView = findViewById(R.id.layoutLogin);
 		layoutView.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "colorLoginMail", ""));

 		// With the new image style, the logo width is set from a dimension resource before its
 		// drawable is loaded.
 		if (psCommon.currentPragma.isNewImage) {
			RelativeLayout.LayoutParams	params = (RelativeLayout.LayoutParams) findViewById(R.id.imageLogotipo).getLayoutParams();
		    int dimFullPx = (int) psCommon.INSTANCE.getContext().getResources().getDimension(R.dimen.LOGO_FACTORYCLOUD_HEADER_WIDTH);
			params.width = dimFullPx;
			findViewById(R.id.imageLogotipo).setLayoutParams(params);
		}

		((ImageView) findViewById(R.id.imageLogotipo)).setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logo_factorycloud", ""));

		mPager = (ScrollableViewPager) findViewById(R.id.pagerMultipage);
		// Scrolling is turned off here, so the page changes in this class come from setCurrentItem
		// calls in the callbacks and in onBackPressed.
		mPager.setCanScroll(false);
		// Keeps one page alive on each side. Pages further away are destroyed and their map
		// entries removed, which is why onPageSelected null-checks getFragment.
		mPager.setOffscreenPageLimit(1);

		pagerAdapter = new CompanyStorePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter((CompanyStorePagerAdapter)pagerAdapter);


		// setOnPageChangeListener and addOnPageChangeListener register listeners separately, so
		// both this menu refresh and the listener below run on every page change.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				invalidateOptionsMenu();
			}

		});

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
					case 0:
						// The refresh runs only when page 0 is still alive, but the flag is reset
						// either way.
						if (pendingCompanySelect) {
							if (((CompanyStorePagerAdapter)pagerAdapter).getFragment(0) != null) {
								((pCompanyAndStorePageSelectCompanyActivity) ((CompanyStorePagerAdapter)pagerAdapter).getFragment(0)).doClearItemsAndRefresh();
							}
							pendingCompanySelect=false;
						}
						break;
					case 2:
						if (pendingStoreSelect) {
							if (((CompanyStorePagerAdapter)pagerAdapter).getFragment(2) != null) {
								((pCompanyAndStorePageSelectStoreActivity) ((CompanyStorePagerAdapter)pagerAdapter).getFragment(2)).doClearItemsAndRefresh();
							}
							pendingStoreSelect=false;
						}
						break;
				}
			}

		});

		adjustHeaderInfo();

	}

	/**
	 * When mustContinue is true, the result is set and the activity finished only after the
	 * continue message completes. When it is false, it finishes at once with RESULT_CANCELED.
	 */
	public final void finishWithResult(boolean mustContinue) {
		if (mustContinue) {
			showContinueMessage(new CompletionCallback() {
				public void completed() {
					setResult(RESULT_OK);
					finish();
				}
			});
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ACTIVITY_WELCOME is the request code used for the welcome screen in onCreate. Only a successful
		// return records that it was shown and builds the main UI; any other result leaves the
		// activity without content.
		if (requestCode == CommonVariables.ACTIVITY_WELCOME && resultCode == RESULT_OK) {
			// Records in the private "CLOUD" preferences that the welcome screen was shown. commit
			// writes synchronously before the UI is built.
			SharedPreferences.Editor editor = (context.getSharedPreferences("CLOUD", Context.MODE_PRIVATE)).edit();
			editor.putBoolean("welcomeshowed", true);
			editor.commit();
			continueCreationSequence();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	@SuppressLint("MissingSuperCall")
	public void onBackPressed() {
	    // If back is pressed before the pager exists, count is 0 and the activity finishes
	    // cancelled. Pages 1 and 3 step back with animation, page 2 jumps to 0 without it, and
	    // page 4 ignores back. super is not called, so the default finish never happens.
	    int count = mPager != null ? mPager.getCurrentItem() : 0;
	    switch	(count) {
		    case 3: {
		    	mPager.setCurrentItem(2,true);
		    	break;
		    }
	    	case 2: {
		    	mPager.setCurrentItem(0, false);
	    		break;
	    	}
	    	case 1: {
		    	mPager.setCurrentItem(0, true);
	    		break;
	    	}
	    	case 0: {
	    		finishWithResult(false);
	    		break;
	    	}
	    	default: {
	    		break;
	    	}
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so they are in place while the base class's onCreate runs.
		mFullScreenCoordinatorBased = true;
		mFullScreenForced = true;
		super.onCreate(savedInstanceState);

		if (pBasics.forceFullScreen()) {
			setTheme(R.style.FPOSCLOUDTHEMEFULL);
		} else {
			setTheme(R.style.FPOSCLOUDTHEME);
		}

		// The color-as-resource variant is used because setStatusBarColor resolves a resource id.
		setStatusBarColor(cInterface.getColorElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "colorLoginMail", ""));

		// If the welcome screen has not been shown yet, UI construction is deferred to
		// onActivityResult.
		if (!cCloudCommon.isWelcomeShowed()) {
			Intent i = new Intent(context, pWelcomeActivity.class);
			startActivityForResult(i, CommonVariables.ACTIVITY_WELCOME);
		} else {
			continueCreationSequence();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public interface CompletionCallback {
		void completed();
	}

	public final void showContinueMessage(final CompletionCallback callback) {
		String url="";
		switch	(psCommon.currentPragma.pragmaKind) {
			case selvorix_sabadell:
				url= "https://sabadell.selvorix.com";
				break;
			default:
				url = "https://cloud.selvorix.com";
				break;
		}

		String msg = String.format(cCommon.getLanguageString(R.string.cloud_web_continue), url);

		pMessage.ShowMessage(
				pCompanyAndStoreActivity.this,
				cCommon.getLanguageString(R.string.Informacion_al_usuario),
				msg,
				pEnum.MessageKind.Information,
				60,
				new pMessage.OnMessageCallback() {
					@Override
					public void MessageCallback() {
						// A null callback is allowed; the message then just closes.
						if (callback != null)
							callback.completed();
					}
				});
	}

}
