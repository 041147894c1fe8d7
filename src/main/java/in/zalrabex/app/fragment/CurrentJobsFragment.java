/*
 * Lists the helper's employers and location requests, fetched from a remote employer-list
 * endpoint. getEmployerData runs on every resume and on two local broadcasts. Its reply reaches
 * onSuccess with request code 1, which checks the session's device token, rebuilds eighteen
 * parallel lists and saves the helper's name and image. updateHelperStatus posts a status change
 * whose reply, code 2, only rebuilds the lists. modifyEmployerListAndNotify is the single place
 * that refills the lists, hands them to four adapters, resizes the four ListViews to their content
 * and picks which sections are visible.
 */
package in.zalrabex.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.RequestParams;

import in.zalrabex.app.R;
import in.zalrabex.app.activity.HelperManagementActivity;
import in.zalrabex.app.activity.MainActivity;
import in.zalrabex.app.activity.SignInActivity;
import in.zalrabex.app.adapter.ActiveCurrentJobsAdapter;
import in.zalrabex.app.adapter.CurrentLocationRequestAdapter;
import in.zalrabex.app.adapter.LocRequestAdapter;
import in.zalrabex.app.adapter.PassiveCurrentJobsAdapter;
import in.zalrabex.app.component.HttpResponse;
import in.zalrabex.app.handler.ZalraBexHttpHandler;
import in.zalrabex.app.util.HttpClient;
import in.zalrabex.app.util.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentJobsFragment extends Fragment implements HttpResponse{

    private ListView currentLocListView;
    private ListView locRequestListView;
    private ListView activeCurrentJobsListView;
    private ListView passiveCurrentJobsListView;
    private RelativeLayout activeCurrentJobsRelativeLayout;
    private TextView passiveCurrentJobsTextView;
    private TextView noEmployementTextView;
    private ImageView upArrowImageView;
    private View passiveStaffBottomView;
    private ScrollView employerListScrollView;

    private MainActivity mainActivity;

    private CurrentLocationRequestAdapter currentLocationRequestAdapter;
    /**
     * Rows for the current-location list: display name, user UUID and helper UUID, kept in step by
     * index.
     */
    private ArrayList<String> currentLocRequestNameArrayList;
    private ArrayList<String> currentLocRequestUserUUIDArrayList;
    private ArrayList<String> currentLocRequestHelperUUIDArrayList;

    private LocRequestAdapter locRequestAdapter;
    /**
     * The same three index-aligned columns, for entries whose location_request_status is 1.
     */
    private ArrayList<String> locRequestNameArrayList;
    private ArrayList<String> locRequestUserUUIDArrayList;
    private ArrayList<String> locRequestHelperUUIDArrayList;

    private ActiveCurrentJobsAdapter activeCurrentJobsAdapter;
    /**
     * Active employers (helper_details_status 1). Together with activeUserUUIDArrayList and
     * activeHelperUUIDArrayList below, index i of each list describes the same employer.
     */
    private ArrayList<String> activeEmployerNameArrayList;
    private ArrayList<String> activeEmployerProfileImageArrayList;
    private ArrayList<String> activeEmployerTypeArrayList;
    private ArrayList<String> activeEmployerLocStatusArrayList;

    /**
     * Every other employer entry goes into these passive columns, using the same index-aligned
     * layout.
     */
    private PassiveCurrentJobsAdapter passiveCurrentJobsAdapter;
    private ArrayList<String> passiveEmployerNameArrayList;
    private ArrayList<String> passiveEmployerProfileImageArrayList;
    private ArrayList<String> passiveEmployerTypeArrayList;
    private ArrayList<String> passiveEmployerLocStatusArrayList;

    private ArrayList<String> activeUserUUIDArrayList;
    private ArrayList<String> activeHelperUUIDArrayList;
    private ArrayList<String> passiveUserUUIDArrayList;
    private ArrayList<String> passiveHelperUUIDArrayList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fr_current_jobs, container, false);

        // Order matters: initView creates the lists and finds the views that setAdapter then
        // binds.
        initView(view);
        registerEvents();
        setAdapter();

        // Register to receive messages.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("current_location_toggle"));
        // Both receivers are removed again in onDestroyView, so they stay registered only while
        // this fragment's view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateEmploymentReceiver,
                new IntentFilter("update_employement"));

        return view;
    }

    // Our handler for received Intents. This will be called by current_location_toggle
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("knjnfkdsfkd","first");
            // Handled by fetching the whole employer list again, the same as the
            // update_employement receiver below.
            getEmployerData();
        }
    };

    // Our handler for received Intents. This will be called by update_employement Intent
    private BroadcastReceiver mUpdateEmploymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("knjnfkdsfkd","second");
            getEmployerData();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the screen shows fresh server data and repeats
        // the device check.
        getEmployerData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateEmploymentReceiver);
    }


    public void getEmployerData() {

        Map<String, String> header = new HashMap<String, String>();
        header.put("type", "json");

        // Skipped when detached: UserData and the progress handler both need the activity as a
        // context, and getResources would throw.
        if (getActivity() != null) {
            Log.d("aijdkljf", "if");

            String uuid = new UserData(getActivity()).getKeyValue("uuid", "");

            Log.d("janedoe ", "https://api.service.example/public/helper/employer-list/" + uuid);

            // Request code 1 tells onSuccess to treat the reply as an employer-list response.
            ZalraBexHttpHandler zalraBexHttpHandler = new ZalraBexHttpHandler(getActivity(), this, getResources().getString(R.string.please_wait), 1);
            HttpClient.get("https://api.service.example/public/helper/employer-list/" + uuid, null, zalraBexHttpHandler, header);
        }
    }



    /**
     * Asks the hosting MainActivity to send a location. The cast fails if the fragment sits in any
     * other activity, and getActivity is null once the fragment is detached.
     */
    public void getLocation() {
        ((MainActivity)getActivity()).sendLocation(true);
    }


    private void registerEvents() {

        activeCurrentJobsRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Compares drawable constant states to tell which arrow is showing. The down arrow
                // means the passive list is collapsed, so this branch expands it.
                if(upArrowImageView.getDrawable().getConstantState() == getResources()
                        .getDrawable( R.drawable.down_arrow ).getConstantState()) {

                    upArrowImageView.setImageResource(R.drawable.up_arrow);
                    passiveCurrentJobsListView.setVisibility(View.VISIBLE);
                    passiveStaffBottomView.setBackgroundColor(getResources().getColor(R.color.zalrabex_light_grey));
                }
                else {

                    // Otherwise the list collapses: the arrow flips back to down and GONE removes
                    // the passive list from the layout.
                    upArrowImageView.setImageResource(R.drawable.down_arrow);
                    passiveCurrentJobsListView.setVisibility(View.GONE);
                    passiveStaffBottomView.setBackgroundColor(getResources().getColor(R.color.zalrabex_light_grey));
                }
            }
        });

        // Any passive row opens HelperManagementActivity; the tapped position is not passed on.
        passiveCurrentJobsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getContext(), HelperManagementActivity.class);
                startActivity(intent);
            }
        });


    }


    private void setAdapter() {

        // At this point every list is empty, so each ListView starts with no rows. The lists each
        // adapter finally shows are the ones modifyEmployerListAndNotify passes in later.
        currentLocationRequestAdapter = new CurrentLocationRequestAdapter(this
                , locRequestNameArrayList, locRequestUserUUIDArrayList, locRequestHelperUUIDArrayList);
        currentLocListView.setAdapter(currentLocationRequestAdapter);
        setListViewHeightBasedOnChildren(currentLocListView);


        locRequestAdapter = new LocRequestAdapter(this, locRequestNameArrayList
                ,locRequestUserUUIDArrayList, locRequestHelperUUIDArrayList);
        locRequestListView.setAdapter(locRequestAdapter);
        setListViewHeightBasedOnChildren(locRequestListView);


        activeCurrentJobsAdapter = new ActiveCurrentJobsAdapter(this, activeEmployerNameArrayList
                , activeEmployerProfileImageArrayList, activeEmployerTypeArrayList);
        activeCurrentJobsListView.setAdapter(activeCurrentJobsAdapter);
        setListViewHeightBasedOnChildren(activeCurrentJobsListView);


        passiveCurrentJobsAdapter = new PassiveCurrentJobsAdapter(this, passiveEmployerNameArrayList
                , passiveEmployerProfileImageArrayList, passiveEmployerTypeArrayList);
        passiveCurrentJobsListView.setAdapter(passiveCurrentJobsAdapter);
        setListViewHeightBasedOnChildren(passiveCurrentJobsListView);

    }


    private void initView(View view) {

        currentLocListView = view.findViewById(R.id.currentLocListView);
        locRequestListView = view.findViewById(R.id.locRequestListView);
        activeCurrentJobsListView = view.findViewById(R.id.activeCurrentJobsListView);
        passiveCurrentJobsListView = view.findViewById(R.id.passiveCurrentJobsListView);
        activeCurrentJobsRelativeLayout = view.findViewById(R.id.activeCurrentJobsRelativeLayout);
        upArrowImageView = view.findViewById(R.id.upArrowImageView);
        passiveStaffBottomView = view.findViewById(R.id.passiveStaffBottomView);


        currentLocRequestNameArrayList = new ArrayList<>();
        currentLocRequestUserUUIDArrayList = new ArrayList<>();
        currentLocRequestHelperUUIDArrayList = new ArrayList<>();


        locRequestNameArrayList = new ArrayList<>();
        locRequestUserUUIDArrayList = new ArrayList<>();
        locRequestHelperUUIDArrayList = new ArrayList<>();


        activeEmployerNameArrayList = new ArrayList<>();
        activeEmployerProfileImageArrayList = new ArrayList<>();
        activeEmployerTypeArrayList = new ArrayList<>();
        activeEmployerLocStatusArrayList = new ArrayList<>();


        passiveEmployerNameArrayList = new ArrayList<>();
        passiveEmployerProfileImageArrayList = new ArrayList<>();
        passiveEmployerTypeArrayList = new ArrayList<>();
        passiveEmployerLocStatusArrayList = new ArrayList<>();


        activeUserUUIDArrayList = new ArrayList<>();
        activeHelperUUIDArrayList = new ArrayList<>();
        passiveUserUUIDArrayList = new ArrayList<>();
        passiveHelperUUIDArrayList = new ArrayList<>();


        passiveCurrentJobsTextView = view.findViewById(R.id.passiveCurrentJobsTextView);
        noEmployementTextView = view.findViewById(R.id.noEmployementTextView);
        employerListScrollView = view.findViewById(R.id.employerListScrollView);

    }


    /**
     * Sizes a ListView to the sum of its rows so that it shows every row without scrolling on its
     * own. Each row is built through the adapter and measured with an unconstrained spec,
     * measure(0, 0), and one divider is added between each pair of rows. For example, three rows
     * of 100px with a 2px divider give 300 + 2*2 = 304px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();

        // With no adapter there is nothing to measure, and the current height is left as it is.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;

        for (int i = 0; i < listAdapter.getCount(); i++) {

            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParams);
        // requestLayout makes the new height take effect on the next layout pass.
        listView.requestLayout();
    }


    @Override
    public void onSuccess(String response, int requestCode) {

        Log.d("janedoe " + requestCode, response);

        // A reply that comes after the fragment left its activity has no screen to update.
        if(getActivity() == null) {
            return;
        }

        // Code 1 is the employer-list fetch started by getEmployerData.
        if(requestCode == 1) {

            JSONObject responseJSONObject;

            try {
                responseJSONObject = new JSONObject(response);
                Log.d("dfsaiudisad ", response);
                // Any Ack other than OK leaves the lists and the stored profile untouched.
                if(responseJSONObject.optString("Ack").equals("OK")) {

                    JSONArray helperJSONArray = responseJSONObject.getJSONArray("helper_profile");

                    String helperDeviceId = helperJSONArray.optJSONObject(0).optString("device_id");
                    // The server's device_id is checked asynchronously; the list rebuild below
                    // runs without waiting for that result.
                    checkDeviceId(helperDeviceId);

                    modifyEmployerListAndNotify(responseJSONObject);
                    saveProfileToPreferences(response);
                }

            } catch (JSONException e) {
                // A malformed reply is only logged, and the screen keeps its previous contents.
                e.printStackTrace();
            }
        }
        else if(requestCode == 2) {

            // Code 2 answers updateHelperStatus. Its reply goes through the same list rebuild,
            // without the device check or the profile save.
            JSONObject responseJSONObject;

            try {
                responseJSONObject = new JSONObject(response);

                if(responseJSONObject.optString("Ack").equals("OK")) {

                    modifyEmployerListAndNotify(responseJSONObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the Firebase token on a background thread, then compares it on the UI thread with the
     * device_id the server returned. The comparison ignores case, so 'AbC' and 'abc' match. A null
     * token always counts as a mismatch and signs the helper out.
     */
    private void checkDeviceId(final String tokenFromAPI) {

        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params) {
                String token = null;

                try {

                    // Any exception here is logged and leaves token null, which onPostExecute
                    // treats as a mismatch.
                    token = FirebaseInstanceId.getInstance().getToken();
                }

                catch (Exception ex) {
                    Log.d("hjksdksskl", ex.getMessage());
                    ex.printStackTrace(System.err);
                }

                return token;
            }

            @Override
            protected void onPostExecute(String token) {

                // A missing or different token means the session belongs to another device; sign out.
                // Once the fragment has left its activity, the next start checks again.
                if(getActivity() != null && (token == null || !token.equalsIgnoreCase(tokenFromAPI))) {

                    // Removing these four keys ends the stored session. SignInActivity, started
                    // with NEW_TASK|CLEAR_TASK, then replaces the whole back stack, and finish
                    // closes this activity as well.
                    UserData userData = new UserData(getActivity());
                    userData.removeKey("uuid");
                    userData.removeKey("mobile");
                    userData.removeKey("helper_profile_image");
                    userData.removeKey("helper_name");

                    Intent intent = new Intent(getActivity(), SignInActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }.execute(null, null, null);
    }


    /**
     * Stores the helper's display name and image path from the first helper_profile entry, then
     * has MainActivity update its profile. The first and last names are joined with one space, so
     * a first name 'X' with an empty last_name is stored as 'X ' with a trailing space.
     */
    private void saveProfileToPreferences(String responseData) {

        UserData userData = new UserData(getActivity());

        JSONObject responseJSONObject;
        JSONArray userProfileJSONArray;
        JSONObject userProfileJSONObject;

        try {
            responseJSONObject = new JSONObject(responseData);
            userProfileJSONArray = responseJSONObject.getJSONArray("helper_profile");
            userProfileJSONObject = userProfileJSONArray.getJSONObject(0);

            userData.setKeyValue("helper_name", userProfileJSONObject.optString("first_name") + " "
                    + userProfileJSONObject.optString("last_name"));
            userData.setKeyValue("helper_profile_image", userProfileJSONObject.optString("img_path"));

            ((MainActivity)getActivity()).setHelperProfile();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Rebuilds the lists from the reply's data array and refreshes the screen. Each entry goes to
     * either the active or the passive columns, decided by helper_details_status. Separately, it
     * may also join the location-request columns and the current-location columns, so one employer
     * can appear in up to three lists. Without a data key the lists keep their previous rows, but
     * the adapters are still given them again, the ListViews resized and visibility recomputed.
     */
    private void modifyEmployerListAndNotify(JSONObject employerListJSONObject) {

        if(employerListJSONObject.has("data")) {

            // Cleared in place, not reallocated, so the same list objects stay in use across
            // rebuilds.
            clearAllArrayList();

            JSONArray employerJSONArray;
            JSONObject employerObj;
            String imageUrl;
            try {

                employerJSONArray = employerListJSONObject.getJSONArray("data"); // Employer entries.
                imageUrl = employerListJSONObject.optString("base_url"); // Get url of images from json.


                // getInt throws on a missing or non-numeric status field. The catch below then
                // ends the loop, keeping only the entries added before that point.
                for (int k = 0; k < employerJSONArray.length(); k++) { // Load the data into arrays.
                    employerObj = employerJSONArray.getJSONObject(k);

                    // Status 1 marks an active employer; 0, 2 or any other number goes to the
                    // passive columns.
                    if (employerObj.getInt("helper_details_status") == 1) {

                        // optString returns an empty string for a missing key, so an absent
                        // first_name falls back to the mobile number.
                        if(employerObj.optString("first_name") != null && !employerObj.optString("first_name").equals("")) {

                            activeEmployerNameArrayList.add(employerObj.optString("first_name"));
                        }
                        else {

                            activeEmployerNameArrayList.add(employerObj.optString("mobile"));
                        }

                        // The image URL is base_url followed by img_path: base 'B/' and path
                        // 'p.jpg' give 'B/p.jpg', and an empty img_path leaves just the base.
                        activeEmployerProfileImageArrayList.add(imageUrl + employerObj.optString("img_path"));
                        activeEmployerTypeArrayList.add(employerObj.optString("helper_type_id"));
                        activeUserUUIDArrayList.add(employerObj.optString("user_uuid"));
                        activeHelperUUIDArrayList.add(employerObj.optString("helper_uuid"));
                        activeEmployerLocStatusArrayList.add(employerObj.optString("location_request_status"));

                    }
                    else {

                        if(employerObj.optString("first_name") != null && !employerObj.optString("first_name").equals("")) {

                            passiveEmployerNameArrayList.add(employerObj.optString("first_name"));
                        }
                        else {

                            passiveEmployerNameArrayList.add(employerObj.optString("mobile"));
                        }

                        passiveEmployerProfileImageArrayList.add(imageUrl + employerObj.optString("img_path"));
                        passiveEmployerTypeArrayList.add(employerObj.optString("helper_type_id"));
                        passiveUserUUIDArrayList.add(employerObj.optString("user_uuid"));
                        passiveHelperUUIDArrayList.add(employerObj.optString("helper_uuid"));
                        passiveEmployerLocStatusArrayList.add(employerObj.optString("location_request_status"));

                    }

                    // Request rows use the full name and fall back to mobile only when both names
                    // are empty. A lone first name 'X' becomes 'X ' here.
                    if(employerObj.getInt("location_request_status") == 1) {

                        if(employerObj.optString("first_name").equals("") && employerObj.optString("last_name").equals("")) {

                            locRequestNameArrayList.add(employerObj.optString("mobile"));
                        }
                        else {

                            locRequestNameArrayList.add(employerObj.optString("first_name") + " " + employerObj.optString("last_name"));
                        }

                        locRequestUserUUIDArrayList.add(employerObj.optString("user_uuid"));
                        locRequestHelperUUIDArrayList.add(employerObj.optString("helper_uuid"));

                    }

                    // The same naming rule applies to the current-location list, which is driven
                    // by current_location_request instead.
                    if(employerObj.getInt("current_location_request") == 1) {

                        if(employerObj.optString("first_name").equals("") && employerObj.optString("last_name").equals("")) {

                            currentLocRequestNameArrayList.add(employerObj.optString("mobile"));
                        }
                        else {

                            currentLocRequestNameArrayList.add(employerObj.optString("first_name") + " " + employerObj.optString("last_name"));
                        }

                        currentLocRequestUserUUIDArrayList.add(employerObj.optString("user_uuid"));
                        currentLocRequestHelperUUIDArrayList.add(employerObj.optString("helper_uuid"));
                    }

                }

            } catch (JSONException e) {
            }
        }


        // Each adapter receives the lists it should display. The active and passive adapters also
        // get the UUID and location-status columns that were not passed at construction.
        currentLocationRequestAdapter.setRequestData(currentLocRequestNameArrayList, currentLocRequestUserUUIDArrayList
                , currentLocRequestHelperUUIDArrayList);
        locRequestAdapter.setRequestData(locRequestNameArrayList, locRequestUserUUIDArrayList, locRequestHelperUUIDArrayList);
        activeCurrentJobsAdapter.setEmployerData(activeEmployerNameArrayList, activeEmployerProfileImageArrayList
                , activeEmployerTypeArrayList, activeUserUUIDArrayList, activeHelperUUIDArrayList, activeEmployerLocStatusArrayList);
        passiveCurrentJobsAdapter.setEmployerData(passiveEmployerNameArrayList, passiveEmployerProfileImageArrayList
                , passiveEmployerTypeArrayList, passiveUserUUIDArrayList, passiveHelperUUIDArrayList, passiveEmployerLocStatusArrayList);

        currentLocationRequestAdapter.notifyDataSetChanged();
        locRequestAdapter.notifyDataSetChanged();
        activeCurrentJobsAdapter.notifyDataSetChanged();
        passiveCurrentJobsAdapter.notifyDataSetChanged();

        // Heights are recomputed only after the new data is set, because both the row count and
        // the row contents have changed.
        setListViewHeightBasedOnChildren(currentLocListView);
        setListViewHeightBasedOnChildren(locRequestListView);
        setListViewHeightBasedOnChildren(activeCurrentJobsListView);
        setListViewHeightBasedOnChildren(passiveCurrentJobsListView);

        Log.d("dsfdsgdsg", "Check4");

        // Only active employers: the collapsible passive header and its divider are hidden, since
        // there is nothing to expand.
        if(activeEmployerNameArrayList.size() > 0 && passiveEmployerNameArrayList.size() == 0) {

            noEmployementTextView.setVisibility(View.GONE);
            employerListScrollView.setVisibility(View.VISIBLE);
            activeCurrentJobsRelativeLayout.setVisibility(View.GONE);
            passiveStaffBottomView.setVisibility(View.GONE);
        }
        else if(activeEmployerNameArrayList.size() > 0 && passiveEmployerNameArrayList.size() > 0) {

            // Both kinds, or only passive employers: the header is shown so that the passive list
            // can be toggled open.
            noEmployementTextView.setVisibility(View.GONE);
            employerListScrollView.setVisibility(View.VISIBLE);
            activeCurrentJobsRelativeLayout.setVisibility(View.VISIBLE);
            passiveStaffBottomView.setVisibility(View.VISIBLE);
        }
        else if(activeEmployerNameArrayList.size() == 0 && passiveEmployerNameArrayList.size() > 0) {

            noEmployementTextView.setVisibility(View.GONE);
            employerListScrollView.setVisibility(View.VISIBLE);
            activeCurrentJobsRelativeLayout.setVisibility(View.VISIBLE);
            passiveStaffBottomView.setVisibility(View.VISIBLE);
        }
        else {

            // No employer at all: the empty-state text replaces the whole scroll view. The
            // header's visibility is not changed in this case.
            noEmployementTextView.setVisibility(View.VISIBLE);
            employerListScrollView.setVisibility(View.GONE);

        }

        Log.d("dsfdsgdsg", "Check5");
    }


    /**
     * Empties all eighteen lists, so a rebuild never mixes old and new entries.
     */
    private void clearAllArrayList() {

        locRequestNameArrayList.clear();
        locRequestUserUUIDArrayList.clear();
        locRequestHelperUUIDArrayList.clear();

        currentLocRequestNameArrayList.clear();
        currentLocRequestUserUUIDArrayList.clear();
        currentLocRequestHelperUUIDArrayList.clear();

        activeEmployerNameArrayList.clear();
        activeEmployerProfileImageArrayList.clear();
        activeEmployerTypeArrayList.clear();
        activeEmployerLocStatusArrayList.clear();

        passiveEmployerNameArrayList.clear();
        passiveEmployerProfileImageArrayList.clear();
        passiveEmployerTypeArrayList.clear();
        passiveEmployerLocStatusArrayList.clear();

        activeUserUUIDArrayList.clear();
        activeHelperUUIDArrayList.clear();
        passiveUserUUIDArrayList.clear();
        passiveHelperUUIDArrayList.clear();
    }


    /**
     * Failures are ignored, and the screen keeps whatever it last showed.
     */
    @Override
    public void onFailure() {

    }


    /**
     * Posts the user UUID and helper UUID as form parameters; the reply reaches onSuccess with
     * request code 2. Unlike getEmployerData it does not check getActivity first, so it must only
     * be called while the fragment is attached.
     */
    public void updateHelperStatus(String userUUID, String helperUUID) {

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("type", "json");
        ZalraBexHttpHandler zalraBexHttpHandler = new ZalraBexHttpHandler(getActivity(), this, getResources().getString(R.string.please_wait), 2);

        RequestParams postParams = new RequestParams();
        postParams.add("userUUID", userUUID);
        postParams.add("helperUUID", helperUUID);

        HttpClient.post("https://api.service.example/public/helper/update-helperstatus", postParams, zalraBexHttpHandler, headers);
    }


    public void setActivityReference(MainActivity activityReference) {

        this.mainActivity = activityReference;
    }


}
