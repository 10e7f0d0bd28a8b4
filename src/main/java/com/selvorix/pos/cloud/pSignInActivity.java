/*
 * A full-screen sign-in activity. On first use it launches the welcome activity and builds its own
 * screen only after that activity returns OK, then records "welcomeshowed" in the "CLOUD"
 * preferences. The screen holds a scale visor, a themed logo and background, and a pager that the
 * user cannot swipe. The pager has three pages: login (0), new user (1) and lost password (2).
 * Each page moves to another page or closes the activity through its callbacks. The static
 * inProgressFlag and reauthNotified are shared by every instance. A FOR_RE_AUTH launch sets the
 * in-progress flag and shows a one-time alert. Leaving through success, failure or the back key
 * clears the flag.
 */
package com.selvorix.pos.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.themes.api.cInterface;

public class pSignInActivity extends cGenericActivity {

    public final static String logTag = "pSignInActivity";
    /**
     * Alias for this, used when reading and writing the "CLOUD" SharedPreferences.
     */
    public final Context activityContext = this;

    protected ViewPager mPager;
    public PagerAdapter pagerAdapter;
    /**
     * getItem builds pages only for positions 0, 1 and 2, so this count has to stay in step with
     * its cases.
     */
    public int pageCount = 3;
    /**
     * Index of the login page, which the other pages return to.
     */
    public static final int NO_PAGE = 0;
    public static final Boolean TRUE_FLAG = true;

    public EditText passwordField;
    public AutoCompleteTextView emailField;
    public View welcomeView,loginView,enrollView;


    private void checkTrue(String x) {
        TRUE_FLAG.booleanValue();
    }

    /**
     * Static, so the state holds across activity instances; other code reads it through
     * isInProgress.
     */
    public static boolean inProgressFlag = false;
    public static boolean isInProgress() {return inProgressFlag;}
    /**
     * Each start or end of a sign-in round resets reauthNotified. For example, a FOR_RE_AUTH
     * launch calls setInProgress(true), so reauthNotified becomes false, the alert shows once and
     * reauthNotified becomes true again.
     */
    public static void setInProgress(boolean x) {
        reauthNotified = false;
        inProgressFlag = x;
    }

    public boolean forReAuth;
    public static boolean reauthNotified = false;
    public static boolean isForReAuthOf(pSignInActivity activity) {return activity.forReAuth;}

    public void HideStatusBar() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so they already hold when the base class's onCreate runs.
        mFullScreenCoordinatorBased = true;
        mFullScreenForced = true;
        super.onCreate(savedInstanceState);

        Intent inIntent = getIntent();
        // Defaults to false when the intent carries no such extra.
        forReAuth = inIntent.getBooleanExtra("FOR_RE_AUTH",false);
        if (forReAuth) setInProgress(true);

        // The theme is chosen after super.onCreate but before any setContentView, which happens
        // later in continueCreationSequence.
        if (pBasics.forceFullScreen())
            setTheme(R.style.FPOSCLOUDTHEMEFULL);
        else
            setTheme(R.style.FPOSCLOUDTHEME);

        // Passes a color resource id, which setStatusBarColor resolves into a color value.
        setStatusBarColor(cInterface.getColorElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"colorLoginMail",""));

        // When the welcome screen has not been seen yet, the layout is not built here;
        // onActivityResult builds it on RESULT_OK.
        if (!isWelcomed()) {
            Intent intent = new Intent(this, pWelcomeActivity.class);
            startActivityForResult(intent, CommonVariables.ACTIVITY_WELCOME);
        } else
            continueCreationSequence();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called only once the welcome step is done, either from onCreate or from onActivityResult.
     */
    public void continueCreationSequence() {
        setContentView(R.layout.cloud_activity_enroll);

        final LinearLayout linearScaleVisor = (LinearLayout) findViewById(R.id.layout_scale_visor);
        // Both visor action handlers are left empty, so scale events cause no change on this
        // screen.
        computeScaleVisor(linearScaleVisor, cScaleVisor.ScaleVisorLocation.CloudScreen, null, new IScaleVisorActions() {
            @Override
            public void clearScaleProduct() {

            }

            @Override
            public void weightChanged() {
            }
        });

        View layoutLogin = findViewById(R.id.layoutLogin);
        cMainObject mo = cMainObject.INSTANCE;
        layoutLogin.setBackgroundColor(cInterface.getColorElement(mo.getCurrentPragma().pragmaKind,"colorLoginMail",""));

        if (psCommon.currentPragma.isNewImage) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.imageLogotipo).getLayoutParams();
            params.width = (int) psCommon.INSTANCE.getContext().getResources().getDimension(R.dimen.LOGO_FACTORYCLOUD_HEADER_WIDTH);
            findViewById(R.id.imageLogotipo).setLayoutParams(params);
        }

        ((ImageView)findViewById(R.id.imageLogotipo)).setImageDrawable(cInterface.getDrawableElement(mo.getCurrentPragma().pragmaKind,"logo_factorycloud",""));

        mPager = (ViewPager) findViewById(R.id.pagerMultipage);
        pagerAdapter = new SignInPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Rebuilds the options menu whenever the page changes.
                invalidateOptionsMenu();
            }
        });
        // Pages are changed only through the callbacks, never by swiping
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the pager never sees a drag.
                return true;
            }
        });

        // The alert appears at most once per sign-in round, even if this method runs again.
        if ((forReAuth) && (!reauthNotified)) {
            reauthNotified = true;
            cComponentsCommon fopos = cComponentsCommon.INSTANCE;
            pMessage.ShowMessage(pSignInActivity.this, fopos.getMasterLanguageString("Informacion_al_usuario"),
                    fopos.getMasterLanguageString("must_re_authenticate"), pEnum.MessageKind.Alert);
        }

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only the welcome request is handled; other request codes are ignored.
        if (reqCode==CommonVariables.ACTIVITY_WELCOME) {
            switch (resultCode) {
                case RESULT_OK: {
                    SharedPreferences prefs = activityContext.getSharedPreferences("CLOUD", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("welcomeshowed", true);
                    // commit writes synchronously, so isWelcomed already returns true before
                    // continueCreationSequence runs.
                    editor.commit();
                    continueCreationSequence();
                } break;
                // Any result other than RESULT_OK closes the activity without building the screen.
                case RESULT_CANCELED: {finish();} break;
                default: finish();
            }
        }

    }

    /**
     * Expects a resource id and converts it with ContextCompat.getColor before applying it to the
     * window.
     */
    public void setStatusBarColor(@ColorRes int colorId) {
        final int statusBarColor = ContextCompat.getColor(this, colorId);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
    }

    public boolean isLogged() {
        SharedPreferences settings = activityContext.getSharedPreferences("CLOUD", MODE_PRIVATE);
        // Returns false when "islogged" was never written.
        return settings.getBoolean("islogged", false);
    }

    public boolean isWelcomed() {
        SharedPreferences settings = activityContext.getSharedPreferences("CLOUD", MODE_PRIVATE);
        return settings.getBoolean("welcomeshowed", false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is acted on only at ACTION_UP: DOWN is swallowed and UP ends the round, so
        // one press gives one finish.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode()==KeyEvent.KEYCODE_BACK)) return true;
        else if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            setInProgress(false);
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The adapter creates page fragments on demand, and each page callback acts on the outer
     * activity's pager and lifetime.
     */
    public class SignInPagerAdapter extends FragmentStatePagerAdapter {
        public SignInPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Go to the right page
            switch (position) {
                case 0: {
                    pSingInPageLoginActivity fragment = pSingInPageLoginActivity.create(position);
                    // Passes the re-authentication mode that was read from the intent on to the
                    // login page.
                    fragment.setForReAuth(isForReAuthOf(pSignInActivity.this));
                    fragment.setOnActionCallback(new pSingInPageLoginActivity.OnActionCallback() {
                        @Override
                        public void GotoCreateUserCallback() {
                            if (mPager != null) mPager.setCurrentItem(1);
                        }

                        @Override
                        public void PasswordLostCallback() {
                            if (mPager != null) mPager.setCurrentItem(2);
                        }

                        // Both success and failure end the round the same way, clearing the
                        // in-progress flag and closing.
                        @Override
                        public void UserLoggedSuccessCallback() {
                            setInProgress(false);
                            finish();
                        }

                        @Override
                        public void CantLoginUserCallback() {
                            setInProgress(false);
                            finish();
                        }
                    });
                    return fragment;
                }
                case 1: {
                    pSingInPageNewUserActivity fragment = pSingInPageNewUserActivity.create(position);
                    fragment.setOnActionCallback(new pSingInPageNewUserActivity.OnActionCallback() {
                        @Override
                        public void GotoLoginUserCallback() {
                            if (mPager != null) mPager.setCurrentItem(NO_PAGE);
                        }

                        @Override
                        public void UserCreatedSuccessfully(boolean goAhead) {
                            if (isLogged()) {
                                setInProgress(false);
                                finish();
                            } else {
                                if (mPager != null) mPager.setCurrentItem(NO_PAGE);
                                else finish();
                            }
                        }
                    });
                    return fragment;
                }
                case 2: {
                    pSingInPagePasswordLostActivity fragment = pSingInPagePasswordLostActivity.create(position);
                    fragment.setOnActionCallback(new pSingInPagePasswordLostActivity.OnActionCallback() {
                        @Override
                        public void GotoLoginUserCallback() {
                            // Returns to the login page when the pager exists.
                            if (mPager != null) mPager.setCurrentItem(NO_PAGE);
                        }
                    });
                    return fragment;
                }
                default:
                    return null;
            }

        }

        @Override
        public int getCount() {
            // Fixed at three unless pageCount is changed.
            return pageCount;
        }
    }

}
