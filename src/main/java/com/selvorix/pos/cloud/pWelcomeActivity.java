/*
 * Runs a four-page welcome walkthrough. onCreate fixes orientation and theme, optionally builds a
 * scale panel, and binds a ViewPager to an inner adapter that creates one pWelcomePageActivity
 * fragment per page index. Every page change, whether from a swipe or the Next button, updates the
 * dot indicators, the status bar color for that page and the button label, which reads LOGIN on
 * the last page. Pressing the button on the last page returns RESULT_OK and closes the activity.
 * The indicator dots must exist before the first updatePageIndicator call, so createPageIndicators
 * runs first.
 */
package com.selvorix.pos.cloud;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonUI;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.themes.api.cInterface;

import java.lang.reflect.Field;

public class pWelcomeActivity extends AppCompatActivity {
    public static final String TAG = "pWelcomeActivity";

    /**
     * Sets the adapter's page count, the number of indicator dots and the last-page index
     * (PAGE_COUNT-1 = 3) in the page listener. The click handler and the status bar switch use the
     * literal indices 0 to 3, which correspond to this value of 4.
     */
    public static final int PAGE_COUNT = 4;
    public static final Boolean ALWAYS_TRUE = true;


    /**
     * Alias for this activity, used to load the indicator drawables.
     */
    public final Context context = this;
    public View overlayView;
    public View contentView;

    public AutoCompleteTextView autoCompleteInput;
    public EditText editInput;

    /**
     * Holds one dot per page, in page order. It is null until createPageIndicators fills it.
     */
    public ImageView [] pageIndicators;
    public LinearLayout pageIndicatorLayout;
    public ViewPager pager;
    public PagerAdapter pagerAdapter;



    /** Scale **/
    private cScaleVisor computeScaleVisor(LinearLayout layout, cScaleVisor.ScaleVisorLocation location, fpDeviceCustomerDisplay deviceCustomerDisplay, cGenericActivity.IScaleVisorActions callbacks) {
        // Returns null in three cases: the scale model is disabled, the location is OtherScreen
        // without the full model, or layout is null. Otherwise it builds the visor inside layout.
        // The shared Y displacement is set before any of these checks.
        cScaleVisor scaleVisor = null;

        if (fpConfigData.isScaleModelEnabled()) {
            if (fpConfigData.isScaleModelFullEnabled()) {
                // With the full model, the metrologic bar height is converted from mm to pixels.
                // The same value goes into both psCommon and CommonVariables so the two stay in
                // step.
                psCommon.INSTANCE.setY_DISPLACEMENT((int) psCommon.INSTANCE.convertMMToPixelWithoutScale(this, pBasics.getScaleMetrologicBarHeightInMM()));
                CommonVariables.INSTANCE.setY_DISPLACEMENT((int) psCommon.INSTANCE.convertMMToPixelWithoutScale(this, pBasics.getScaleMetrologicBarHeightInMM()));
            } else {
                if (location == cScaleVisor.ScaleVisorLocation.OtherScreen) {
                    psCommon.INSTANCE.setY_DISPLACEMENT(0);
                    CommonVariables.INSTANCE.setY_DISPLACEMENT(0);
                }
                if (location == cScaleVisor.ScaleVisorLocation.SalesScreen) {
                    // On the sales screen without the full model, the displacement is a fixed 20
                    // mm converted to pixels.
                    psCommon.INSTANCE.setY_DISPLACEMENT((int) psCommon.INSTANCE.convertMMToPixel(this, 20));
                    CommonVariables.INSTANCE.setY_DISPLACEMENT((int) psCommon.INSTANCE.convertMMToPixel(this, 20));
                }
            }

            // This return comes after the displacement is set, so an OtherScreen call without the
            // full model still resets both displacements to 0.
            if ((location == cScaleVisor.ScaleVisorLocation.OtherScreen) && (!fpConfigData.isScaleModelFullEnabled()))
                return null;

            if (layout != null) {

                // Lets the visor draw into the layout's padding. The layout is made visible only
                // when a visor is actually built.
                layout.setClipToPadding(false);

                layout.setVisibility(View.VISIBLE);

                scaleVisor = new cScaleVisor(pWelcomeActivity.this, location);
                scaleVisor.createVisualComponent(layout);
                // Forwards each scale event to its target. Display commands go to
                // deviceCustomerDisplay, while weight changes and the clear button go to
                // callbacks. Each forward is skipped when its target is null.
                scaleVisor.setScaleVisorListener(new cScaleVisor.IScaleVisorListener() {
                    @Override
                    public void onClear() {
                        if (deviceCustomerDisplay != null)
                            deviceCustomerDisplay.Command_ScalePanel_Clear();
                    }

                    @Override
                    public void onWeight(double weight) {
                        if (callbacks != null)
                            callbacks.weightChanged();
                    }

                    @Override
                    public void onWeightForced(double weight) {
                        if (deviceCustomerDisplay != null)
                            deviceCustomerDisplay.Command_ScalePanel_SetWeightForced(weight);
                    }

                    @Override
                    public void onFreeze(boolean freeze) {
                        if (deviceCustomerDisplay != null)
                            deviceCustomerDisplay.Command_ScalePanel_Freeze(freeze);
                    }

                    @Override
                    public void onTare(double tare) {
                        if (deviceCustomerDisplay != null)
                            deviceCustomerDisplay.Command_ScalePanel_SetTare(tare);
                    }

                    @Override
                    public void onPrice(double price) {
                        if (deviceCustomerDisplay != null)
                            deviceCustomerDisplay.Command_ScalePanel_SetPrice(price);
                    }

                    @Override
                    public void onNotWeightProduct(String productName, Double productPrice, Double importe) {
                        if (deviceCustomerDisplay != null)
                            deviceCustomerDisplay.Command_ScalePanel_SetNotWeightProduct(productName, productPrice, importe);
                    }

                    @Override
                    public void onWeightProduct(String productName, Double importe) {
                        if (deviceCustomerDisplay != null)
                            deviceCustomerDisplay.Command_ScalePanel_SetWeightProduct(productName, importe);
                    }

                    @Override
                    public void onClearButton() {
                        if (callbacks != null)
                            callbacks.clearScaleProduct();
                    }
                });

            }
        }

        return(scaleVisor);
    }


    /**
     * These static helpers take the activity explicitly and are called from the anonymous
     * listeners below.
     */
    public static void selectPageIndicator(pWelcomeActivity thisActivity, int pageNumber) {
        thisActivity.updatePageIndicator(pageNumber);
    }
    public static ViewPager getViewPager(pWelcomeActivity thisActivity) {
        return thisActivity.pager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests an orientation before the theme and content view are applied.
        DoForceOrientation();

        // The theme must be set before setContentView so the inflated views pick it up.
        if (pBasics.forceFullScreen())
            this.setTheme(R.style.FPOSCLOUDTHEMEFULL);
        else
            this.setTheme(R.style.FPOSCLOUDTHEME);

        // The starting status bar color uses the page 0 key, because the pager opens on page 0.
        setStatusBarColor(cInterface.getColorElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "colorWelcome0", ""));
        setContentView(R.layout.cloud_activity_welcome);

        /** Scale **/
        LinearLayout layout_scale_visor = findViewById(R.id.layout_scale_visor);
        // On this screen the location is OtherScreen and the display is null. The visor therefore
        // appears only with the full scale model, and its display commands are dropped. The weight
        // and clear callbacks do nothing.
        computeScaleVisor(layout_scale_visor, cScaleVisor.ScaleVisorLocation.OtherScreen, null, new cGenericActivity.IScaleVisorActions() {
            @Override
            public void clearScaleProduct() {

            }

            @Override
            public void weightChanged() {

            }
        });


        ((TextView)findViewById(R.id.textCopyright1)).setText(cCommon.getLanguageString(R.string.TEXT_COPYRIGHT1).replace("2018",pBasics.getCurrentYear()));
        ((TextView)findViewById(R.id.textCopyright2)).setText(cCommon.getLanguageString(R.string.TEXT_COPYRIGHT2));

        pageIndicatorLayout=(LinearLayout) findViewById(R.id.layoutPagerIndicator);

        pager = (ViewPager)findViewById(R.id.pagerWelcome);
        pagerAdapter = new pWelcomePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int newIndex) {
                // On the last page the label switches to LOGIN; on every other page it shows
                // SIGUIENTE.
                invalidateOptionsMenu();
                selectPageIndicator(pWelcomeActivity.this,newIndex);
                if (newIndex==PAGE_COUNT-1)
                    ((Button)findViewById(R.id.buttonNext)).setText(cCommon.getLanguageString(R.string.LOGIN));
                else
                    ((Button)findViewById(R.id.buttonNext)).setText(cCommon.getLanguageString(R.string.SIGUIENTE));

                // Each page uses the same color key as its fragment's background, so the status
                // bar matches the visible page.
                switch(newIndex) {
                    case 0: setStatusBarColor(cInterface.getColorElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"colorWelcome0","")); break;
                    case 1: setStatusBarColor(cInterface.getColorElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"colorWelcome1","")); break;
                    case 2: setStatusBarColor(cInterface.getColorElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"colorWelcome2","")); break;
                    case 3: setStatusBarColor(cInterface.getColorElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"colorWelcome3","")); break;
                }

            }

        });
        ((Button)findViewById(R.id.buttonNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 3, a click ends the walkthrough with RESULT_OK. On any other page it
                // advances one page, for example from 2 to 3, and the label becomes LOGIN.
                // setCurrentItem also fires onPageSelected, which updates the dots and the status
                // bar color.
                if (getViewPager(pWelcomeActivity.this).getCurrentItem()==3)
                {
                    setResult(RESULT_OK,null);
                    pWelcomeActivity.this.finish();
                }
                else {
                    pager.setCurrentItem(pager.getCurrentItem()+1);
                    if (pager.getCurrentItem()==3)
                        ((Button)findViewById(R.id.buttonNext)).setText(cCommon.getLanguageString(R.string.LOGIN));
                    else
                        ((Button)findViewById(R.id.buttonNext)).setText(cCommon.getLanguageString(R.string.SIGUIENTE));
                }
            }
        });
        ((Button)findViewById(R.id.buttonNext)).setText(cCommon.getLanguageString(R.string.SIGUIENTE));

        // Dots are created before updatePageIndicator(0); otherwise pageIndicators would still be
        // null there.
        createPageIndicators();
        updatePageIndicator(0);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Full screen is reapplied on every resume, not only at creation.
        pCommonUI.Companion.enableFullScreen(this,true,true,false);
    }

    /**
     * Takes a color resource id and resolves it through ContextCompat.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to paint the status bar color.
     */
    public void setStatusBarColor(@ColorRes int color) {
        int theColor = ContextCompat.getColor(this, color);

        Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(theColor);
    }
    private void checkEnabled(String filter) {
        ALWAYS_TRUE.booleanValue();
    }


    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 11000 is the request code that CheckForPermissions uses.
        if (requestCode == 11000) {
            if (grantResults.length > 0) {
                int permissionResult = grantResults[0];
            }
        }
    }
    /**
     * Requests READ_CONTACTS with code 11000 only when it is not granted and no rationale is due.
     * When a rationale is due, nothing is requested.
     */
    public void CheckForPermissions(AppCompatActivity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.READ_CONTACTS }, 11000);
            }
        }
    }
    /**
     * Priority order: forced portrait, then forced landscape, then isPlus8Inch giving landscape,
     * and otherwise portrait. setScreenInches runs first so the size check has a value to work
     * with.
     */
    public void DoForceOrientation() {
        pBasics.setScreenInches(this);

        if (pBasics.isForcedPortrait())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (pBasics.isForcedLandscape())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else if (pBasics.isPlus8Inch())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    /**
     * Reads a static int field named resourceName from class c by reflection. For example,
     * getId("buttonNext", R.id.class) returns that view id. Any failure, such as a missing field
     * or one that is not an int, becomes a RuntimeException naming the resource and the class.
     */
    public static int getId(String resourceName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resourceName);
            return idField.getInt(idField);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: " + resourceName + " / " + c, e);
        }
    }

    /**
     * Appends PAGE_COUNT unselected dots to pageIndicatorLayout, each with 4 px side margins. Each
     * call adds another full set, so it runs once per layout.
     */
    public final void createPageIndicators() {
        pageIndicators=new ImageView[PAGE_COUNT];
        for(int i=0;i<PAGE_COUNT;i++) {
            pageIndicators[i]=new ImageView(pWelcomeActivity.this);
            pageIndicators[i].setImageDrawable(context.getResources().getDrawable(R.drawable.dot_nonselecteditem));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);

            pageIndicatorLayout.addView(pageIndicators[i], params);
        }
    }
    /**
     * Marks only the dot at pageNumber as selected. A pageNumber outside 0 to 3 leaves every dot
     * unselected, and pageIndicators must already be filled.
     */
    public final void updatePageIndicator(int pageNumber) {
        for (int i=0;i<PAGE_COUNT;i++)
        {
            if (i!=pageNumber)
                pageIndicators[i].setImageDrawable(context.getResources().getDrawable(R.drawable.dot_nonselecteditem));
            else
                pageIndicators[i].setImageDrawable(context.getResources().getDrawable(R.drawable.dot_selecteditem));
        }
    }

    /**
     * The state adapter builds each page on demand through pWelcomePageActivity.create and can
     * destroy and recreate page fragments as the user swipes.
     */
    public class pWelcomePagerAdapter extends FragmentStatePagerAdapter {

        public pWelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pWelcomePageActivity.create(position);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

}
