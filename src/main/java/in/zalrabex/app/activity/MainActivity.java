/*
 * Serves as the hub that the drawers and overlay screens call back into. Each overlay screen is
 * created when opened, kept in a field and added over the tab pager in a shared container, and its
 * back handler removes it again; the container is hidden once nothing is left in it. The field
 * references let onBackPressed tell which screen is on top. Sign-in state and the header come from
 * UserData. Location reporting starts on create, goes through the runtime permission request when
 * either location permission is missing, and resumes from its result.
 */
package in.zalrabex.app.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.zalrabex.app.R;
import in.zalrabex.app.adapter.LeftDrawerAdapter;
import in.zalrabex.app.adapter.MainScreenFragmentPagerAdapter;
import in.zalrabex.app.adapter.RightDrawerAdapter;
import in.zalrabex.app.dialog.ChangeLanguageDialog;
import in.zalrabex.app.fragment.AboutFragment;
import in.zalrabex.app.fragment.FaqFragment;
import in.zalrabex.app.fragment.FullProfileImageFragment;
import in.zalrabex.app.fragment.HelpFragment;
import in.zalrabex.app.fragment.MeFragment;
import in.zalrabex.app.fragment.RegisterForJobEnquiriesFragment;
import in.zalrabex.app.fragment.TCFragment;
import in.zalrabex.app.model.CircleTransform;
import in.zalrabex.app.service.CurrentLocationService;
import in.zalrabex.app.service.GpsLocationService;
import in.zalrabex.app.util.Constants;
import in.zalrabex.app.util.PermissionUtil;
import in.zalrabex.app.util.UserData;

import java.util.Locale;

/**
 * Main screen: header with the helper's picture and name, a left and a right drawer, the job tabs,
 * and a container where the profile, about, FAQ, terms, help and job enquiry screens open on top.
 * Without a signed-in helper it hands over to SignInActivity.
 */
public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private ListView leftDrawerListView, rightDrawerListView;
    private ImageView helperProfileImageView;
    private TextView helperNameTextView;
    private View fragmentContainer;
    private LeftDrawerAdapter leftDrawerAdapter;
    private RightDrawerAdapter rightDrawerAdapter;
    private MainScreenFragmentPagerAdapter mainScreenFragmentPagerAdapter;
    /**
     * Each overlay field points at the fragment last shown for that screen; onBackPressed compares
     * the container's top fragment against them by identity.
     */
    private MeFragment meFragment;
    private FullProfileImageFragment fullProfileImageFragment;
    private AboutFragment aboutFragment;
    private FaqFragment faqFragment;
    private TCFragment tcFragment;
    private HelpFragment helpFragment;
    private RegisterForJobEnquiriesFragment registerForJobEnquiriesFragment;
    /**
     * Remembers which kind of location request asked for permission, so the permission result can
     * resume with the same service.
     */
    private boolean currentLocationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No stored uuid means no signed-in helper; returning before setContentView keeps the rest
        // of onCreate, including the receiver registration, from running.
        if (new UserData(this).getKeyValue("uuid", "").equals("")) {
            startActivity(new Intent(this, SignInActivity.class));
            finish();
            return;
        }
        // Runs before setContentView so the chosen locale is set before any view is inflated.
        setLanguage();
        setContentView(R.layout.activity_main);
        initView();
        registerEvents();
        setHelperProfile();
        LocalBroadcastManager.getInstance(this).registerReceiver(checkedInReceiver, new IntentFilter("update_checked_in"));
        // false starts GpsLocationService; only a request arriving through the receiver passes
        // true for CurrentLocationService.
        sendLocation(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkedInReceiver);
    }

    /* A CURRENT LOCATION REQUEST ACCEPTED FROM THE NOTIFICATION */
    private BroadcastReceiver checkedInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts on the same action are ignored unless their calling_component extra
            // matches the current-location request.
            if (Constants.CURRENT_LOCATION_REQUEST.equals(intent.getStringExtra("calling_component"))) {
                sendLocation(true);
            }
        }
    };

    /* APPLIES THE LANGUAGE CHOSEN BEFORE, AS SIGN-IN DOES */
    private void setLanguage() {
        String language = new UserData(this).getKeyValue("language", "");
        // Stored names map to locale codes: "hindi" to hi, "marathi" to mr, and anything else,
        // including no stored value, to en.
        Locale locale = new Locale(language.equals("hindi") ? "hi" : language.equals("marathi") ? "mr" : "en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
    }

    private void initView() {
        drawerLayout = findViewById(R.id.drawerLayout);
        leftDrawerListView = findViewById(R.id.leftDrawerListView);
        rightDrawerListView = findViewById(R.id.rightDrawerListView);
        helperProfileImageView = findViewById(R.id.helperProfileImageView);
        helperNameTextView = findViewById(R.id.helperNameTextView);
        fragmentContainer = findViewById(R.id.fragmentContainer);

        leftDrawerAdapter = new LeftDrawerAdapter(this);
        leftDrawerListView.setAdapter(leftDrawerAdapter);
        rightDrawerAdapter = new RightDrawerAdapter(this);
        rightDrawerListView.setAdapter(rightDrawerAdapter);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // The pager adapter is kept in a field so onSelectLanguage can make it redraw its tab
        // titles.
        mainScreenFragmentPagerAdapter = new MainScreenFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(mainScreenFragmentPagerAdapter);
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    private void registerEvents() {
        findViewById(R.id.leftMenuImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        findViewById(R.id.rightMenuImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.END);
            }
        });
        findViewById(R.id.headerLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new MeFragment is made on every header tap and stored, so permission results
                // and back presses reach the one now showing.
                meFragment = new MeFragment();
                meFragment.setActivityVariable(MainActivity.this);
                showFragment(meFragment);
            }
        });
    }

    /* HEADER FROM THE STORED NAME AND PICTURE */
    public void setHelperProfile() {
        UserData userData = new UserData(this);
        helperNameTextView.setText(userData.getKeyValue("helper_name", ""));
        String image = userData.getKeyValue("helper_profile_image", "");
        // With no stored picture URL the bundled icon is shown; a URL that fails to load falls
        // back to the same icon through error().
        if (image.equals("")) {
            helperProfileImageView.setImageResource(R.drawable.profile_icon);
        } else {
            Picasso.with(this).load(image).error(R.drawable.profile_icon).transform(new CircleTransform()).into(helperProfileImageView);
        }
    }

    private void showFragment(Fragment fragment) {
        drawerLayout.closeDrawers();
        fragmentContainer.setVisibility(View.VISIBLE);
        // add rather than replace stacks screens, so a screen opened while another is showing sits
        // on top of it and the lower one stays in place.
        getFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
    }

    private void closeFragment(Fragment fragment) {
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
            // Running the removal now makes the lookup below see the container without it; a
            // still-pending commit would leave the removed fragment found and the container
            // visible.
            getFragmentManager().executePendingTransactions();
        }
        // The container is hidden only when no fragment remains, so closing the top screen over
        // another keeps it visible for the one below.
        if (getFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
            fragmentContainer.setVisibility(View.GONE);
        }
    }

    public void onMeBackClick() {
        closeFragment(meFragment);
        // Clearing the field stops later back presses and permission results from being routed to
        // a removed fragment.
        meFragment = null;
    }

    public void onProfileImageClick(Uri helperProfileImageUri) {
        fullProfileImageFragment = new FullProfileImageFragment();
        fullProfileImageFragment.setActivityVariable(this, helperProfileImageUri);
        showFragment(fullProfileImageFragment);
    }

    public void fullProfileBackClick() {
        closeFragment(fullProfileImageFragment);
    }

    public void onLogoutClick() {
        UserData userData = new UserData(this);
        // Only the sign-in and profile keys are removed; other stored values, such as the
        // language, survive logout.
        userData.removeKey("uuid");
        userData.removeKey("mobile");
        userData.removeKey("helper_name");
        userData.removeKey("helper_profile_image");
        stopService(new Intent(this, GpsLocationService.class));
        Intent intent = new Intent(this, SignInActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so back from sign-in cannot
        // return to a signed-out main screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void onShareZalraBexClick() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, Constants.URL_APP_SHARE);
        // The chooser title is the first label of the left menu array, in the current language.
        startActivity(Intent.createChooser(shareIntent, getResources().getStringArray(R.array.left_menu_items)[0]));
    }

    public void onAboutClick() {
        aboutFragment = new AboutFragment();
        aboutFragment.setActivityVariable(this);
        showFragment(aboutFragment);
    }

    public void onAboutBackClick() {
        closeFragment(aboutFragment);
        aboutFragment = null;
    }

    public void onFaqClick() {
        faqFragment = new FaqFragment();
        faqFragment.setActivityVariable(this);
        showFragment(faqFragment);
    }

    public void faqBackClick() {
        closeFragment(faqFragment);
    }

    public void onTCClick() {
        tcFragment = new TCFragment();
        tcFragment.setActivityVariable(this);
        showFragment(tcFragment);
    }

    public void tcBackClick() {
        closeFragment(tcFragment);
    }

    public void onHelpClick() {
        helpFragment = new HelpFragment();
        helpFragment.setActivityVariable(this);
        showFragment(helpFragment);
    }

    public void onHelpBackClick() {
        closeFragment(helpFragment);
    }

    public void onRegisterForJobEnquiriesClick() {
        registerForJobEnquiriesFragment = new RegisterForJobEnquiriesFragment();
        registerForJobEnquiriesFragment.setActivityVariable(this);
        showFragment(registerForJobEnquiriesFragment);
    }

    public void onRegisterForJobEnquiriesBackClick() {
        closeFragment(registerForJobEnquiriesFragment);
        registerForJobEnquiriesFragment = null;
    }

    public void onChangeLanguageClick() {
        drawerLayout.closeDrawers();
        new ChangeLanguageDialog(this).show();
    }

    /* RE-READ THE LABELS AFTER A LANGUAGE CHANGE */
    public void onSelectLanguage() {
        // The arrays are re-read from the resources so the drawers show the labels of the language
        // now set.
        leftDrawerAdapter.setLeftMenuLanguage(getResources().getStringArray(R.array.left_menu_items));
        leftDrawerAdapter.notifyDataSetChanged();
        rightDrawerAdapter.setRightMenuLanguage(getResources().getStringArray(R.array.right_menu_items));
        rightDrawerAdapter.notifyDataSetChanged();
        // Makes the TabLayout rebuild its tab titles from the pager adapter.
        mainScreenFragmentPagerAdapter.notifyDataSetChanged();
        // aboutFragment is null whenever the about screen has been closed through its back
        // handler, so only an open one is refreshed.
        if (aboutFragment != null) {
            aboutFragment.refresh();
        }
    }

    public void onSendMoneyToRelativesClick() {
        drawerLayout.closeDrawers();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_SEND_MONEY_TO_RELATIVES)));
    }

    /* STARTS THE LOCATION SERVICE, ASKING FOR THE PERMISSION FIRST WHEN IT IS MISSING */
    public void sendLocation(boolean currentLocationRequest) {
        // Stored before any permission prompt, since onRequestPermissionsResult calls back here
        // with this value once both are granted.
        this.currentLocationRequest = currentLocationRequest;
        // checkPermission returns true for a permission not yet granted, so on API 23 and up a
        // single missing location permission triggers the request for both.
        if (PermissionUtil.shouldAskPermission()
                && (PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                || PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, Constants.LOCATION_PERMISSION_REQUEST);
        } else if (currentLocationRequest) {
            startService(new Intent(this, CurrentLocationService.class));
        } else {
            startService(new Intent(this, GpsLocationService.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Camera and gallery results are passed to the open profile screen and dropped when none
        // is open.
        if ((requestCode == Constants.CAMERA_PERMISSION_REQUEST || requestCode == Constants.GALLERY_PERMISSION_REQUEST) && meFragment != null) {
            meFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == Constants.LOCATION_PERMISSION_REQUEST && grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            sendLocation(currentLocationRequest);
        }
    }

    /* BACK CLOSES THE SCREEN ON TOP OF THE CONTAINER AS ITS OWN BACK ARROW DOES */
    @Override
    public void onBackPressed() {
        // findFragmentById gives the fragment added last to the container, which is the screen on
        // top since showFragment always adds.
        Fragment top = getFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (top == null) {
            super.onBackPressed();
        } else if (top == fullProfileImageFragment) {
            fullProfileBackClick();
        } else if (top == meFragment) {
            // The profile and job-enquiry screens handle back themselves rather than being removed
            // here directly.
            meFragment.onBackPressed();
        } else if (top == registerForJobEnquiriesFragment) {
            registerForJobEnquiriesFragment.onBackPressed();
        } else if (top == aboutFragment) {
            onAboutBackClick();
        } else if (top == faqFragment) {
            faqBackClick();
        } else if (top == tcFragment) {
            tcBackClick();
        } else {
            // Any other fragment in the container is treated as the help screen.
            onHelpBackClick();
        }
    }
}
