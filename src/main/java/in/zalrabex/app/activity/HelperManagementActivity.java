/*
 * Shows one helper's month as an attendance calendar, with salary and loan summaries, and lets
 * location tracking be granted or revoked. Every server call carries a request code, and the
 * single onSuccess callback branches on that code to fill the views. The month and year fields are
 * shared by the arrow buttons, the year spinner, the calendar adapters and the salary request, so
 * whichever changes them must then refetch attendance and salary and rebuild the calendar. The
 * tracking switch sends accept or reject requests, and the map icon either asks for consent first
 * or starts fused location updates. Each location fix found is posted to the server. Local
 * broadcasts can trigger an attendance reload or close the screen.
 */
package in.zalrabex.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import in.zalrabex.app.R;
import in.zalrabex.app.adapter.CalendarCellAdapter;
import in.zalrabex.app.adapter.StaffDetailYearSpinnerAdapter;
import in.zalrabex.app.component.ExpandableHeightGridView;
import in.zalrabex.app.component.HttpResponse;
import in.zalrabex.app.dialog.LoanDialog;
import in.zalrabex.app.dialog.SalaryDialog;
import in.zalrabex.app.handler.ZalraBexHttpHandler;
import in.zalrabex.app.model.CircleTransform;
import in.zalrabex.app.util.Constants;
import in.zalrabex.app.util.GPSTracker;
import in.zalrabex.app.util.HttpClient;
import in.zalrabex.app.util.PermissionUtil;
import in.zalrabex.app.util.UserData;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HelperManagementActivity extends AppCompatActivity implements HttpResponse {

    private Toolbar toolbar;
    /**
     * Grid whose adapter is replaced with a new CalendarCellAdapter each time the shown month or
     * year changes, instead of being updated in place.
     */
    private ExpandableHeightGridView calendarGridView;
    /**
     * Reassigned by getSalaryOfTheMonth, setDateToCalendar and setSalaryDialogDate; the last one
     * to run sets which month name the header shows.
     */
    private Calendar calendar;
    private ImageView previousMonthImageView;
    private ImageView nextMonthImageView;
    private TextView currentMonthTextView;
    private Cursor cursor;
    private StaffDetailYearSpinnerAdapter staffDetailYearSpinnerAdapter;
    private Spinner helperDetailYearSpinner;
    private CalendarCellAdapter calendarCellAdapter;
    /**
     * Holds 100 years as strings, newest first: index 0 is the current year and index 99 is 99
     * years earlier, as filled by createYearsArray.
     */
    private String[] yearList = new String[100];
    private static final String dateTemplate = "MMMM yyyy";
    /**
     * Month is 1-based (1 to 12), unlike Calendar.MONTH. While both month and year are 0 they
     * count as unset, and the setup methods then fill them with today's month and year.
     */
    private int month, year;
    private int monthlySalary;
    /**
     * Raw JSON from the last salary response, kept so SalaryDialog can be opened with the same
     * data.
     */
    private String responseString;
    private TextView salaryTextView, calculatedSalaryTextView, helperNameTextView, salaryAmountTextView, addLoanDetailsTextView, tapOnDateTextView, balanceLoanTextView;
    private ImageView helperProfileImageView, mapImageView;
    private TextView helperTypeTextView;
    /**
     * Parallel lists filled from the attendance response: entry i of dayArrayList is a date and
     * entry i of dayTypeArrayList is its attendance type.
     */
    private ArrayList<String> dayArrayList;
    private ArrayList<String> dayTypeArrayList;
    private String[] helpType;
    /**
     * Starts as "0" and is replaced by the "helper_isactive" extra; "0" hides the tracking switch
     * and map icon. It is also passed to every calendar adapter.
     */
    private String isActive = "0";
    private LinearLayout salaryLinearLayout;
    private SalaryDialog salaryDialog;
    /**
     * Raw "loan_details" and "paid_salary_details" values from the salary response, handed to
     * LoanDialog when it opens.
     */
    private String loanResponseString, paidSalaryString;
    private LoanDialog loanDialog;
    private FloatingActionButton zalraBexFloatingActionButton;
    private String helperUUID, userUUID;
    /**
     * Kept as a field so the negative button of the consent dialog can dismiss the dialog it
     * belongs to.
     */
    private AlertDialog dialog = null;
    /**
     * Set from the salary response's "status_code" and passed to each new calendar adapter, so an
     * adapter built later still knows the month's paid state.
     */
    private boolean isSalaryPaid = false;
    /**
     * Reused to split the loan start date into year and month when deciding whether this month's
     * loan deduction counts.
     */
    private Calendar loanStartCalendar = Calendar.getInstance();
    private DecimalFormat formatter;
    /**
     * Stay at 0.0 until GPSTracker returns a location, so the first post can send zero
     * coordinates.
     */
    private double latitude = 0.0, longitude = 0.0;
    private GPSTracker gpsTracker;
    private SwitchCompat locationStatusSwitch;
    /**
     * locationStatus is parsed from the "location_status" extra, and values other than 0 and 1
     * start the switch checked. count is a one-shot flag that makes the switch listener ignore one
     * programmatic change. permissionFromAlert is 1 only between the consent dialog's Yes and the
     * accept response.
     */
    private int locationStatus = 0, count = 0, permissionFromAlert =0;

    /**
     * Order matters: initView must come first because later steps use the views and location
     * clients. setDateToCalendar fills month and year before getSalaryOfTheMonth uses them. The
     * calendar adapter ends up on the current month because getSalaryOfTheMonth rebuilds it after
     * setAdapter installed a placeholder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper_management);
        setStatusBarColor();
        createYearsArray();
        initView();
        setText();
        getHelperProfileData();
        getAttendanceData();
        setToolBar();
        registerEvents();
        setDateToCalendar();
        setAdapter();
        getSalaryOfTheMonth(month, year);
        setLocationStatusToggle();
        // Two receivers share the "custom-event-name" action: one reloads attendance and the other
        // may close the screen. The reject response sends this same action, so it reaches both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverToUpdate, new IntentFilter("custom-event-name"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateEmploymentReceiver, new IntentFilter("update_employement"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mCheckDetailsReceiver, new IntentFilter("check_details"));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverToUpdate);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateEmploymentReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCheckDetailsReceiver);
        // Check-in's location updates end with the screen.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }
    private void setText() {
        tapOnDateTextView.setText(getResources().getString(R.string.tap_on_date));
        salaryTextView.setText(getResources().getString(R.string.salary));
        calculatedSalaryTextView.setText(getResources().getString(R.string.calculated_salary_text));
    }
    /**
     * For status 2 or higher, count is raised before setChecked(true) so the change listener skips
     * it, and opening the screen sends no accept request. Status 0 or 1 keeps the switch
     * unchecked, which fires no change on an unchecked switch.
     */
    private void setLocationStatusToggle() {
        if (locationStatus == 0 || locationStatus == 1) {
            locationStatusSwitch.setChecked(false);
        } else {
            count = 1;
            locationStatusSwitch.setChecked(true);
        }
    }
    /**
     * Posts the salary calculation request for the given month, tagged with request code 3; the
     * reqCode == 3 branch of onSuccess handles the reply. With month and year both 0 it uses
     * today's month and year and stores them in the fields. Otherwise it first rebuilds the
     * calendar for that month through setSalaryDialogDate.
     */
    private void getSalaryOfTheMonth(int month, int year) {
        calendar = Calendar.getInstance(Locale.getDefault());
        if (month == 0 && year == 0) {
            this.month = calendar.get(Calendar.MONTH) + 1;
            this.year = calendar.get(Calendar.YEAR);
            // The parameters are overwritten too, because the request below sends the parameters,
            // not the fields.
            month = this.month;
            year = this.year;
        } else {
            setSalaryDialogDate(month, year);
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("type", "json");
        String userUuid = new UserData(HelperManagementActivity.this).getKeyValue("uuid", "1");
        ZalraBexHttpHandler httpResponse = new ZalraBexHttpHandler(HelperManagementActivity.this, this, getResources().getString(R.string.please_wait), 3);
        RequestParams params = new RequestParams();
        // The user uuid sent is the field from the intent extra, not the local userUuid read just
        // above.
        params.add("user_uuid", userUUID);
        params.add("helper_uuid", helperUUID);
        params.add("month", "" + month);
        params.add("year", "" + year);
        Log.d("dkljskl1", month + " " + year);
        HttpClient.post("https://api.service.example/public//helper/salary/calculate", params, httpResponse, headers);
    }
    /**
     * Fills the header from intent extras. "employer_type" must parse to an index within the
     * emp_type string array, and the "employer_name" and "helper_isactive" extras are read without
     * a null check. The uuid that is sent as helper_uuid comes from stored UserData, while the
     * user uuid comes from the intent.
     */
    private void getHelperProfileData() {
        helpType = getResources().getStringArray(R.array.emp_type);
        helperUUID = new UserData(getApplicationContext()).getKeyValue("uuid", "1");
        Log.d("abcdefg", getIntent().getExtras().getString("employer_name"));
        userUUID = getIntent().getStringExtra("user_uuid");
        // A missing or non-numeric "location_status" extra is ignored, and locationStatus keeps
        // its default of 0, so the switch starts unchecked.
        try {
            locationStatus = Integer.parseInt(getIntent().getStringExtra("location_status"));
        } catch (Exception e) {
        }
        Log.d("skjdkls", locationStatus + "");
        Picasso.with(getApplicationContext())
                .load(getIntent().getStringExtra("employer_profile_image"))
                .error(R.drawable.unsaved_icon)
                .transform(new CircleTransform()).into(helperProfileImageView);
        helperNameTextView.setText(getIntent().getExtras().getString("employer_name"));
        helperTypeTextView.setText(helpType[Integer.parseInt(getIntent().getExtras().getString("employer_type"))]);
        isActive = getIntent().getExtras().getString("helper_isactive");
        if (isActive.equals("0")) {
            locationStatusSwitch.setVisibility(View.INVISIBLE);
            mapImageView.setVisibility(View.INVISIBLE);
        }
    }
    private void setStatusBarColor() {
        // Colouring the status bar needs API 21. On older devices nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.zalrabex_statusbar_color));
        }
    }
    private void createYearsArray() {
        // The first value written is the current year minus 99, at index 99. The loop walks the
        // index down while the year goes up. If the current year is Y, yearList[99] holds Y-99 and
        // yearList[0] holds Y.
        int yearIn = Calendar.getInstance().get(Calendar.YEAR) - 99;
        for (int i = 99; i >= 0; i--) {
            yearList[i] = yearIn + "";
            yearIn++;
        }
    }
    private void registerEvents() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Moving back from month 1 wraps to month 12 of the previous year. Since the year list
        // runs newest first, the spinner moves one position down the list (index + 1) to show the
        // older year.
        previousMonthImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (month <= 1) {
                    month = 12;
                    year--;
                    // Changing the selection also fires the spinner's onItemSelected, which
                    // rereads the year from the chosen row and rebuilds the calendar adapter.
                    helperDetailYearSpinner.setSelection(helperDetailYearSpinner.getSelectedItemPosition() + 1);
                } else {
                    month--;
                }
                // Attendance and salary are both refetched for the new month. setDateToCalendar
                // then rebuilds the grid and updates the month name.
                getAttendanceData();
                getSalaryOfTheMonth(month, year);
                setDateToCalendar();
            }
        });
        nextMonthImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going forward stops at the current month, so future months cannot be shown. In
                // that case only the header is refreshed.
                Calendar today = Calendar.getInstance();
                int currentYear = today.get(Calendar.YEAR);
                int currentMonth = today.get(Calendar.MONTH) + 1;
                if (month == currentMonth && year == currentYear) {

                } else {
                    // From month 12 it wraps to month 1 of the next year. The spinner moves one
                    // index toward 0, which holds newer years.
                    if (month > 11) {
                        month = 1;
                        year++;
                        helperDetailYearSpinner.setSelection(helperDetailYearSpinner.getSelectedItemPosition() - 1);
                    } else {
                        month++;
                    }
                    getAttendanceData();
                    getSalaryOfTheMonth(month, year);
                }
                setDateToCalendar();
            }
        });
        helperDetailYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The year is read from the selected row's text rather than from yearList. If the
                // row view is null, the NullPointerException is swallowed and year keeps its old
                // value.
                try {
                    TextView year_txt = view.findViewById(R.id.yearSpinnerTextView);
                    year_txt.setTextColor(getResources().getColor(R.color.zalrabex_sky));
                    year = Integer.parseInt(year_txt.getText().toString().trim());
                } catch (NullPointerException e) {
                }
                Log.d("dsfds", year + "");
                // Attendance and salary are refetched for the shown month of the selected year;
                // getSalaryOfTheMonth rebuilds the grid.
                getAttendanceData();
                getSalaryOfTheMonth(month, year);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If tracking is not granted yet, a consent dialog is shown. Yes sets
                // permissionFromAlert and checks the switch, which sends the accept request
                // through the switch listener. When that response succeeds, the reqCode == 6
                // branch goes on to the location step.
                if (!locationStatusSwitch.isChecked()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HelperManagementActivity.this);
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
                    alertDialogBuilder.setTitle("HelperApp");
                    alertDialogBuilder.setMessage("You need to first grant tracking permission to " + getIntent().getExtras().getString("employer_name") + " before checking-in");
                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            permissionFromAlert =1;
                            locationStatusSwitch.setChecked(true);
                        }
                    });
                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            // The listener's parameter is also named dialog and hides the field,
                            // so the field is reached through the outer class.
                            HelperManagementActivity.this.dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.setCancelable(false);
                    dialog = alertDialogBuilder.create();
                    dialog.show();
                } else {
                    // With tracking already on, fine location permission is requested through
                    // Dexter. A grant starts fused location updates, and a permanent denial opens
                    // the app's system settings page.
                    Dexter.withActivity(HelperManagementActivity.this)
                            .withPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                            .withListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    mRequestingLocationUpdates = true;
                                    startLocationUpdates();
                                }

                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse response) {
                                    if (response.isPermanentlyDenied()) {
                                        openSettings();
                                    }
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                    // Continuing with no rationale shown lets the system
                                    // permission prompt appear again.
                                    token.continuePermissionRequest();
                                }
                            }).check();
                }
            }
        });
        salaryAmountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both salary views open the same dialog with the current month, year and the last
                // salary response. If no salary reply has arrived yet, responseString is still
                // null.
                salaryDialog = new SalaryDialog(HelperManagementActivity.this, userUUID, month, year, responseString);
                salaryDialog.show();
            }
        });
        salaryLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salaryDialog = new SalaryDialog(HelperManagementActivity.this, userUUID, month, year, responseString);
                salaryDialog.show();
            }
        });
        addLoanDetailsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both loan views open LoanDialog seeded with the loan and paid-salary strings
                // from the last salary response.
                loanDialog = new LoanDialog(HelperManagementActivity.this, helperUUID);
                loanDialog.setInitialData(loanResponseString, paidSalaryString);
                loanDialog.show();
            }
        });
        balanceLoanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loanDialog = new LoanDialog(HelperManagementActivity.this, helperUUID);
                loanDialog.setInitialData(loanResponseString, paidSalaryString);
                loanDialog.show();
            }
        });
        // Manual refresh: sends the attendance and salary requests again for the month being
        // shown.
        zalraBexFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAttendanceData();
                getSalaryOfTheMonth(month, year);
            }
        });
        locationStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change made while count is 0 sends a request. Checking the switch posts
                // an accept request (code 6) and unchecking it posts a reject request (code 7). A
                // change made while count is 1 just resets count, so the next change counts again.
                if (count == 0) {
                    if (isChecked) {
                        acceptTextOnClick(userUUID, helperUUID);
                    } else {
                        rejectTextOnClick(userUUID, helperUUID);
                    }
                    // Cancels the notification with id 0 whenever the user changes tracking state.
                    dismissNotification();
                } else {
                    count = 0;
                }
            }
        });
    }
    private void openSettings() {
        // FLAG_ACTIVITY_NEW_TASK starts the settings page in its own task. The package: URI opens
        // this app's own details page.
        Intent intent = new Intent();
        intent.setAction(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",
                getPackageName(), null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Location settings are checked before updates are requested. On success, updates run on the
     * calling thread's looper and mLocationCallback receives them.
     */
    private void startLocationUpdates() {
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    // Suppressed because the only caller shown reaches here after Dexter reported
                    // ACCESS_FINE_LOCATION as granted.
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(TAG, "All location settings are satisfied.");
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                mLocationCallback, Looper.myLooper());
                        // Posts a location only if one was already received. Right after the
                        // request starts, mCurrentLocation is usually still null, and the first
                        // fix arrives through the callback.
                        updateLocationUI();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The cast assumes every failure here is an ApiException; any other
                        // exception type would throw ClassCastException.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            // When the system can offer to change the settings, its dialog is
                            // started. The answer comes back in onActivityResult with
                            // REQUEST_CHECK_SETTINGS.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(HelperManagementActivity.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i(TAG, "PendingIntent unable to execute request.");
                                }
                                break;
                            // Settings that cannot be changed from inside the app are only
                            // reported with a toast; no location updates are requested.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Log.e(TAG, errorMessage);

                                Toast.makeText(HelperManagementActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }

                        // Runs for every failure code, so a location from an earlier run may still
                        // be posted.
                        updateLocationUI();
                    }
                });
    }
    private void dismissNotification() {
        // Id 0 is the only notification this screen cancels.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }
    /**
     * Takes a one-off fix from GPSTracker and posts it with request code 5. If the fix is null,
     * the previous latitude and longitude (0.0 at first) are sent. Nothing is posted when
     * GPSTracker reports that it cannot get a location.
     */
    private void mapImageViewOnClick() {
        gpsTracker = new GPSTracker(HelperManagementActivity.this);
        if (gpsTracker.canGetLocation()) {
            Location loc = gpsTracker.getLocation();
            if (loc != null) {
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
            }
            HashMap<String, String> header = new HashMap<>();
            header.put("type", "json");
            ZalraBexHttpHandler httpResponse = new ZalraBexHttpHandler(this, this, getResources().getString(R.string.please_wait), 5);
            RequestParams params = new RequestParams();
            params.add("helper_uuid", helperUUID);
            params.add("user_uuid", userUUID);
            params.add("latitude", "" + latitude);
            params.add("longitude", "" + longitude);
            HttpClient.post("https://api.service.example/public//helper/save-geometric", params, httpResponse, header);
        }
    }
    /**
     * Installs the year list and a placeholder calendar adapter fixed at month 3 of 2016.
     * getSalaryOfTheMonth in onCreate then replaces it with one for the current month.
     */
    private void setAdapter() {
        staffDetailYearSpinnerAdapter = new StaffDetailYearSpinnerAdapter(getApplicationContext(), yearList);
        helperDetailYearSpinner.setAdapter(staffDetailYearSpinnerAdapter);
        calendarCellAdapter = new CalendarCellAdapter(getApplicationContext(), "staff_date", 3, 2016, HelperManagementActivity.this, isActive, "", "", helperUUID, dayArrayList, dayTypeArrayList, cursor, isSalaryPaid);
        calendarGridView.setAdapter(calendarCellAdapter);
    }
    private void setToolBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    private void initView() {
        // Uses US grouping so amounts always show comma separators. With the pattern "#,###,###",
        // 125000 becomes "125,000".
        formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        formatter.applyPattern("#,###,###");
        toolbar = findViewById(R.id.toolbar);
        calendarGridView = findViewById(R.id.calendarGridView);
        // Lets the grid take its full content height instead of scrolling inside the page.
        calendarGridView.setExpanded(true);
        previousMonthImageView = findViewById(R.id.previousMonthImageView);
        nextMonthImageView = findViewById(R.id.nextMonthImageView);
        currentMonthTextView = findViewById(R.id.currentMonthTextView);
        helperDetailYearSpinner = findViewById(R.id.helperDetailYearSpinner);
        salaryTextView = findViewById(R.id.salaryTextView);
        calculatedSalaryTextView = findViewById(R.id.calculatedSalaryTextView);
        helperProfileImageView = findViewById(R.id.helperProfileImageView);
        mapImageView = findViewById(R.id.mapImageView);
        locationStatusSwitch = findViewById(R.id.locationStatusSwitch);
        helperNameTextView = findViewById(R.id.helperNameTextView);
        helperTypeTextView = findViewById(R.id.helperTypeTextView);
        salaryAmountTextView = findViewById(R.id.salaryAmountTextView);
        addLoanDetailsTextView = findViewById(R.id.addLoanDetailsTextView);
        tapOnDateTextView = findViewById(R.id.tapOnDateTextView);
        balanceLoanTextView = findViewById(R.id.balanceLoanTextView);
        salaryLinearLayout = findViewById(R.id.salaryLinearLayout);
        zalraBexFloatingActionButton = findViewById(R.id.zalrabexFloatingActionButton);
        dayArrayList = new ArrayList<String>();
        dayTypeArrayList = new ArrayList<>();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);
        // Each update keeps the latest fix and its time, then posts that fix straight to the
        // server through updateLocationUI.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                mCurrentLocation = locationResult.getLastLocation();
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                updateLocationUI();
            }
        };
        // High-accuracy priority is all that is set here. The same request is wrapped into the
        // settings request that startLocationUpdates checks.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
        mRequestingLocationUpdates = false;
    }
    /**
     * Posts the latest fused fix with request code 5; the reply only triggers a toast. With no fix
     * yet, it does nothing.
     */
    private void updateLocationUI() {
        if (mCurrentLocation != null) {
            Log.d("safasf1", userUUID + "  " + helperUUID);
            HashMap<String, String> header = new HashMap<>();
            header.put("type", "json");
            ZalraBexHttpHandler httpResponse = new ZalraBexHttpHandler(this, this, getResources().getString(R.string.please_wait), 5);
            RequestParams params = new RequestParams();
            params.add("helper_uuid", helperUUID);
            params.add("user_uuid", userUUID);
            params.add("latitude", "" + mCurrentLocation.getLatitude());
            params.add("longitude", "" + mCurrentLocation.getLongitude());
            HttpClient.post("https://api.service.example/public//helper/save-geometric", params, httpResponse, header);
        }
    }
    /**
     * On first use, month and year are taken from today and a calendar adapter is built for them.
     * Otherwise setSalaryDialogDate rebuilds the grid and moves calendar to the chosen month.
     */
    private void setDateToCalendar() {
        calendar = Calendar.getInstance(Locale.getDefault());
        if (month == 0 && year == 0) {
            month = calendar.get(Calendar.MONTH) + 1;
            year = calendar.get(Calendar.YEAR);
            calendarCellAdapter = new CalendarCellAdapter(getApplicationContext(), "staff_date", month, year, HelperManagementActivity.this, isActive, "", "", helperUUID, dayArrayList, dayTypeArrayList, cursor, isSalaryPaid);
            calendarCellAdapter.notifyDataSetChanged();
            calendarGridView.setAdapter(calendarCellAdapter);
        }else {
            setSalaryDialogDate(month,year);
        }
        // Only the month name is written. The year is shown by the spinner.
        currentMonthTextView.setText(android.text.format.DateFormat.format("MMMM", calendar.getTime()));
    }
    /**
     * Moves calendar to the first day of the given month; Calendar months are 0-based, so month 4
     * is stored as 3. The new adapter takes the month and year fields, not the parameters, so
     * callers keep the two in step.
     */
    private void setSalaryDialogDate(int month, int year) {
        calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(year, month - 1, 1);
        calendarCellAdapter = new CalendarCellAdapter(getApplicationContext(), "staff_date", this.month, this.year, HelperManagementActivity.this, isActive, "", "", helperUUID, dayArrayList, dayTypeArrayList, cursor, isSalaryPaid);
        calendarCellAdapter.notifyDataSetChanged();
        calendarGridView.setAdapter(calendarCellAdapter);
        currentMonthTextView.setText(android.text.format.DateFormat.format("MMMM", calendar.getTime()));
    }
    /**
     * Single callback for every request. reqCode 1 carries the helper's profile, 2 the attendance
     * list, 3 the salary, 5 a location save, 6 accepting tracking and 7 rejecting it.
     */
    @Override
    public void onSuccess(String response, int reqCode) {
        Log.d("safasf", response + reqCode);
        if (reqCode == 1) {
            Log.d("sklidfjlkis1", response);
            JSONObject helperData = null;
            try {
                JSONObject json = new JSONObject(response);
                helperData = json.getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            helperNameTextView.setText(helperData.optString("first_name"));
            // "helper_type_id" must parse to an index within the emp_type array.
            int empType = Integer.parseInt(helperData.optString("helper_type_id"));
            helperTypeTextView.setText(helpType[empType]);
            // Amounts come as decimal strings and are truncated by the int cast, so "1234.75"
            // becomes 1234.
            int salary = (int) Double.parseDouble(helperData.optString("monthly_salary"));
            if (salary == 0) {
                salaryAmountTextView.setText("Rs. 00");
            } else {
                salaryAmountTextView.setText("Rs. " + formatter.format((int) Double.parseDouble(helperData.optString("monthly_salary"))));
            }
            // The profile reply replaces isActive and then refreshes attendance and salary, so the
            // adapters built afterward use the server's status.
            isActive = helperData.optString("helper_details_status");
            getAttendanceData();
            getSalaryOfTheMonth(month, year);
        }
        if (reqCode == 2) {
            Log.d("sklidfjlkis2", response);
            // Both lists are cleared first, so a reply without "Ack" equal to "OK" leaves the
            // calendar with no marked days.
            dayArrayList.clear();
            dayTypeArrayList.clear();
            try {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.optString("Ack").equals("OK")) {
                    JSONArray dateArray = jsonResponse.getJSONArray("data");
                    for (int i = 0; i < dateArray.length(); i++) {
                        JSONObject eachDate = dateArray.getJSONObject(i);
                        dayTypeArrayList.add(eachDate.optString("attendance_type"));
                        dayArrayList.add(eachDate.optString("attendance_date"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The lists are pushed into whichever adapter is current. Adapters built later receive
            // them through their constructor.
            calendarCellAdapter.setDateAndType(dayArrayList, dayTypeArrayList);
            calendarCellAdapter.notifyDataSetChanged();
        }
        if (reqCode == 3) {
            Log.d("sklidfjlkis3", response);
            // Saved before parsing, so the salary dialog gets the raw reply even when parsing
            // below fails.
            responseString = response;
            try {
                int salary = 0, loanAccPaidAmount = 0, netSalaryAmount = 0;
                JSONObject salaryObject = new JSONObject(response);
                JSONObject jsonObject = salaryObject.getJSONObject("data");
                salary = (int) Double.parseDouble(jsonObject.optString("monthly_salary"));
                int absentAccPaidAmount = (int) Double.parseDouble(jsonObject.optString("absent_amount_deducted"));
                int otAmount = (int) Double.parseDouble(jsonObject.optString("ot_amount_paid"));
                // In a paid month, the server's loan deduction is always used. In an unpaid month,
                // a non-zero deduction counts only if the loan started in or before the viewed
                // month. Example: a loan starting in month 5 of the viewed year adds nothing when
                // month 4 is viewed, but its full deduction when month 5 or later is viewed.
                if (salaryObject.optInt("paid") == 1) {
                    loanAccPaidAmount = (int) Double.parseDouble(jsonObject.optString("loan_amount_deducted"));
                } else {
                    if ((int) Double.parseDouble(jsonObject.optString("loan_amount_deducted")) == 0) {
                        loanAccPaidAmount = (int) Double.parseDouble(jsonObject.optString("loan_amount_deducted"));
                    } else {
                        JSONObject loanObject = salaryObject.getJSONObject("loan_details");
                        String loanDate = loanObject.optString("loan_start_date");
                        // An unparseable loan start date leaves the deduction at 0.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date convertedDate = new Date();
                        try {
                            convertedDate = dateFormat.parse(loanDate);
                            loanStartCalendar.setTime(convertedDate);
                            if (loanStartCalendar.get(Calendar.YEAR) <= year) {
                                if (loanStartCalendar.get(Calendar.YEAR) == year) {
                                    if ((loanStartCalendar.get(Calendar.MONTH) + 1) <= month) {
                                        loanAccPaidAmount = (int) Double.parseDouble(jsonObject.optString("loan_amount_deducted"));
                                    }
                                } else {
                                    loanAccPaidAmount = (int) Double.parseDouble(jsonObject.optString("loan_amount_deducted"));
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                int adhocAmount = 0;
                try {
                    // Both branches store the same value, so a negative adjustment lowers the net
                    // amount. A value that does not parse as a number leaves it at 0.
                    if ((int) Double.parseDouble(jsonObject.optString("adhoc_adjustment")) >= 0) {
                        adhocAmount = (int) Double.parseDouble(jsonObject.optString("adhoc_adjustment"));
                    } else {
                        adhocAmount = (int) Double.parseDouble(jsonObject.optString("adhoc_adjustment"));
                    }
                } catch (NumberFormatException e) {

                }
                // Worked example: salary 10000, absence deduction 500, loan deduction 1000,
                // overtime 200 and adjustment -100 give 10000 - 500 - 1000 + 200 - 100 = 8600,
                // shown as "Rs. 8,600".
                netSalaryAmount = salary - absentAccPaidAmount - loanAccPaidAmount + otAmount + adhocAmount;
                Log.d("sklidfjlkis3", netSalaryAmount + "");
                salaryAmountTextView.setText("Rs. " + formatter.format(netSalaryAmount));
                monthlySalary = (int) Double.parseDouble(jsonObject.optString("monthly_salary"));
                // A "status_code" of "1" marks the month as paid: the hint and the
                // calculated-salary label are hidden, and the adapter is told so that it can treat
                // the days differently. A monthly salary of 0 in an unpaid month shows the
                // not-available text and hides the amount.
                if (jsonObject.optString("status_code").equals("1")) {
                    isSalaryPaid = true;
                    tapOnDateTextView.setVisibility(View.GONE);
                    calculatedSalaryTextView.setVisibility(View.GONE);
                    salaryTextView.setText(getResources().getString(R.string.salary_paid));
                    salaryAmountTextView.setVisibility(View.VISIBLE);
                    calendarCellAdapter.setSalaryPaidStatus(isSalaryPaid);
                } else {
                    isSalaryPaid = false;
                    if (monthlySalary == 0) {
                        calculatedSalaryTextView.setVisibility(View.GONE);
                        salaryTextView.setText(getResources().getString(R.string.salary_not_available));
                        salaryAmountTextView.setVisibility(View.GONE);
                    } else {
                        calculatedSalaryTextView.setVisibility(View.VISIBLE);
                        salaryTextView.setText(getResources().getString(R.string.salary));
                        salaryAmountTextView.setVisibility(View.VISIBLE);
                    }
                    tapOnDateTextView.setVisibility(View.VISIBLE);
                    calendarCellAdapter.setSalaryPaidStatus(isSalaryPaid);
                }
                loanResponseString = salaryObject.optString("loan_details");
                paidSalaryString = salaryObject.optString("paid_salary_details");
                // "loan_details" comes either as a JSON array, read here as no loan, or as an
                // object. For an object, the balance is loan_amount minus amout_paid_till_now: a
                // 5000 loan with 2000 paid shows "Rs. 3,000", and a balance of 0 counts as no
                // loan.
                if (new JSONTokener(salaryObject.optString("loan_details")).nextValue() instanceof JSONArray) {
                    addLoanDetailsTextView.setText(getResources().getString(R.string.no_loan_available));
                    balanceLoanTextView.setVisibility(View.GONE);
                } else {
                    JSONObject loanObject = salaryObject.getJSONObject("loan_details");
                    int loanAmount = (int) Double.parseDouble(loanObject.optString("loan_amount"));
                    loanAccPaidAmount = (int) Double.parseDouble(loanObject.optString("amout_paid_till_now"));
                    int loanBalance = loanAmount - loanAccPaidAmount;
                    if (loanBalance == 0) {
                        addLoanDetailsTextView.setText(getResources().getString(R.string.no_loan_available));
                        balanceLoanTextView.setVisibility(View.GONE);
                    } else {
                        addLoanDetailsTextView.setText(getResources().getString(R.string.balance_loan_amount));
                        balanceLoanTextView.setVisibility(View.VISIBLE);
                        balanceLoanTextView.setText("Rs. " + formatter.format(loanBalance));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (reqCode == 4) {
            try {
                JSONObject emp = new JSONObject(response);
                if (emp.optString("Ack").equals("OK")) {
                    Toast.makeText(this, emp.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (reqCode == 5) {
            Log.d("dsdsdsdsdsd1", response);
            try {
                JSONObject emp = new JSONObject(response);
                if (emp.optString("Ack").equals("OK")) {
                    Toast.makeText(this, emp.optString("data"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (reqCode == 6) {
            try {
                JSONObject emp = new JSONObject(response);
                if (emp.optString("Ack").equals("OK")) {
                    // Status 1 shows the server's own message. Any other status shows the local
                    // granted text.
                    if (locationStatus == 1) {
                        Toast.makeText(this, emp.optString("data"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.granted_location_tracking_permission), Toast.LENGTH_SHORT).show();
                    }
                    // Only an accept that started from the consent dialog goes on to take and post
                    // a location. The flag is then cleared, so later switch toggles do not repeat
                    // this step. A permission request here uses the location request code.
                    if (permissionFromAlert ==1){
                        if (PermissionUtil.shouldAskPermission()) {
                            if (!PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) && !PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                mapImageViewOnClick();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        Constants.LOCATION_PERMISSION_REQUEST);
                            }
                        } else {
                            mapImageViewOnClick();
                        }
                        permissionFromAlert = 0;
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.error_occurs), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {

            }
        }
        if (reqCode == 7) {
            try {
                JSONObject emp = new JSONObject(response);
                if (emp.optString("Ack").equals("OK")) {
                    Toast.makeText(this, getResources().getString(R.string.cancel_location_tracking_permission), Toast.LENGTH_SHORT).show();
                    // Sends the "custom-event-name" action that this screen also listens to, so
                    // attendance is reloaded. The "message" text is not JSON, so the update
                    // receiver only logs its parse error.
                    Intent intent = new Intent("custom-event-name");
                    intent.putExtra("message", "This is my message!");
                    LocalBroadcastManager.getInstance(HelperManagementActivity.this).sendBroadcast(intent);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.error_occurs), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {

            }
        }
    }
    @Override
    public void onFailure() {

    }
    /**
     * Both accept and reject send the same two uuids and "flag" 0; they differ only in the
     * endpoint and in the request code (6 or 7) that onSuccess branches on.
     */
    private void acceptTextOnClick(String userUuid, String helperUuid) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("type", "json");
        ZalraBexHttpHandler httpResponse = new ZalraBexHttpHandler(HelperManagementActivity.this, this, getResources().getString(R.string.please_wait), 6);
        RequestParams params = new RequestParams();
        params.add("user_uuid", userUuid);
        params.add("helper_uuid", helperUuid);
        params.add("flag", "0");
        HttpClient.post("https://api.service.example/public//user/helper/loc-accept-request", params, httpResponse, headers);
    }
    private void rejectTextOnClick(String userUuid, String helperUuid) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("type", "json");
        ZalraBexHttpHandler httpResponse = new ZalraBexHttpHandler(HelperManagementActivity.this, this, getResources().getString(R.string.please_wait), 7);
        RequestParams params = new RequestParams();
        params.add("user_uuid", userUuid);
        params.add("helper_uuid", helperUuid);
        params.add("flag", "0");
        HttpClient.post("https://api.service.example/public//user/helper/loc-reject-request", params, httpResponse, headers);
    }
    /**
     * Only the two uuids are sent, with no month or year. The calendar adapter is left to place
     * whichever dates come back.
     */
    private void getAttendanceData() {
        HashMap<String, String> header = new HashMap<>();
        header.put("type", "json");
        ZalraBexHttpHandler httpResponse = new ZalraBexHttpHandler(this, this, getResources().getString(R.string.please_wait), 2);
        RequestParams params = new RequestParams();
        Log.d("sdjfkl",userUUID+helperUUID);
        params.add("user_uuid", userUUID);
        params.add("helper_uuid", helperUUID);
        HttpClient.post("https://api.service.example/public//helper/attendance-list", params, httpResponse, header);
    }
    /**
     * Refreshes only the salary for the current month; called from outside this class, since
     * nothing shown here calls it.
     */
    public void refreshCalendar() {
        getSalaryOfTheMonth(month, year);
    }
    private BroadcastReceiver mCheckDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getAttendanceData();
        }
    };
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getAttendanceData();
        }
    };
    private BroadcastReceiver mMessageReceiverToUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the screen only for a JSON message whose "status" is "update_profile". Other
            // messages, including the plain text sent by the reject response, are ignored after
            // the parse error is logged.
            if (intent.getStringExtra("message") != null) {
                try {
                    JSONObject json = new JSONObject(intent.getStringExtra("message"));
                    if (json.optString("status") != null) {
                        if (json.optString("status").equals("update_profile")) {
                            HelperManagementActivity.this.finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Any "update_employement" broadcast closes this screen.
     */
    private BroadcastReceiver mUpdateEmploymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    // location updates interval - 10sec
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    // fastest updates interval - 5 sec
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    /**
     * Request code that ties the settings-resolution dialog started in startLocationUpdates to its
     * result in onActivityResult.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    private static final String TAG = HelperManagementActivity.class.getSimpleName();

    // bunch of location related apis
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    private LocationCallback mLocationCallback;
    private Location mCurrentLocation;

    /**
     * A Boolean object, set to false in initView before any unboxing reads it. It becomes true
     * when fine location is granted and false when the user declines the settings change.
     */
    private Boolean mRequestingLocationUpdates;

    // the time when the location updates are received
    private String mLastUpdateTime;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            // Agreeing to the settings change retries startLocationUpdates from the settings
            // check. Declining only clears the requesting flag, and no updates are started.
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.e(TAG, "User agreed to make required location settings changes.");
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.e(TAG, "User chose not to make required location settings changes.");

                        if(mRequestingLocationUpdates)
                        {mRequestingLocationUpdates = false;
                        }
                        break;
                }
                break;
        }
    }
    /**
     * True only when ACCESS_FINE_LOCATION itself is granted; coarse location alone gives false.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }
}
