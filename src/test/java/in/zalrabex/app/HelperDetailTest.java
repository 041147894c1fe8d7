/*
 * Exercises the helper-detail screen for one employer: its attendance calendar, salary and loan
 * summary, and month and year navigation. It also covers the salary and loan dialogs, the tracking
 * switch and the check-in that posts GPS fixes. start() signs in and launches
 * HelperManagementActivity with extras naming the first seeded employment. open() additionally
 * waits until the salary text and the calendar's leave mark have both arrived. Expected month
 * names and grid positions are worked out from the real current month through YearMonth. Server
 * state edited before open() shapes the first replies, and server.fixes records the locations
 * posted.
 */
package in.zalrabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import in.zalrabex.app.activity.HelperManagementActivity;
import in.zalrabex.app.dialog.SalaryDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormatSymbols;
import java.time.YearMonth;
import java.util.Locale;

public class HelperDetailTest extends AppTest {

    /**
     * Kept so a test can drive the lifecycle, as the last test does when it destroys the screen.
     */
    ActivityController<HelperManagementActivity> controller;
    HelperManagementActivity activity;
    /**
     * Taken when the test instance is made and built on java.time, so clockAt's Calendar mock does
     * not move it.
     */
    final YearMonth now = YearMonth.now();

    void open(String locationStatus) throws Exception {
        start(locationStatus);
        // Both the salary reply and the attendance reply must have landed, since they arrive
        // separately.
        waitFor(() -> text(R.id.salaryAmountTextView).startsWith("Rs.") && cellText(2).contains("Leave"));
    }

    void start(String locationStatus) throws Exception {
        signIn();
        // location_status sets the switch's starting state: "1" leaves it off, "2" shows it on.
        Intent intent = new Intent(app, HelperManagementActivity.class)
                .putExtra("user_uuid", "emp-asha").putExtra("employer_profile_image", "http://127.0.0.1:" + server.port() + "/images/")
                .putExtra("employer_name", "Asha").putExtra("employer_type", "1")
                .putExtra("location_status", locationStatus).putExtra("helper_isactive", "1");
        // setup() runs create through resume, so the fetches are already under way when start
        // returns.
        controller = Robolectric.buildActivity(HelperManagementActivity.class, intent).setup();
        activity = controller.get();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    GridView grid() {
        return activity.findViewById(R.id.calendarGridView);
    }

    View cell(int day) {
        // Counts the blank cells before day 1 in a grid whose first column is Sunday. getValue
        // runs from Monday as 1 to Sunday as 7, so % 7 maps Sunday to 0. For a month starting on a
        // Wednesday, blanks is 3, and day 2 sits at position 4.
        int blanks = now.atDay(1).getDayOfWeek().getValue() % 7;
        return grid().getAdapter().getView(blanks + day - 1, null, grid());
    }

    String cellText(int day) {
        return texts(cell(day)).toString();
    }

    JSONObject employment() throws Exception {
        return server.state.getJSONArray("employments").getJSONObject(0);
    }

    String monthName(YearMonth month) {
        // getMonths is zero-based, hence the minus one.
        return new DateFormatSymbols(Locale.getDefault()).getMonths()[month.getMonthValue() - 1];
    }

    @Test
    public void calendarMarksTheMonthsAttendanceAndTapsToastIt() throws Exception {
        open("1");
        int blanks = now.atDay(1).getDayOfWeek().getValue() % 7;
        // The adapter holds exactly the blanks plus one cell for each day of the month.
        assertEquals(blanks + now.lengthOfMonth(), grid().getAdapter().getCount());
        // The seed marks day 2 as leave and day 5 as overtime; an unmarked day shows only its
        // number.
        assertEquals("[2, Leave]", cellText(2));
        assertEquals("[5, Overtime]", cellText(5));
        assertEquals("[3]", cellText(3));
        assertEquals(monthName(now), text(R.id.currentMonthTextView));
        cell(2).performClick();
        // YearMonth prints as year-month, so appending -02 gives the second day's date as the
        // toast shows it.
        assertEquals(now + "-02 : Leave", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void salarySummaryAndLoanBalance() throws Exception {
        open("1");
        // 9000 less a leave day plus an overtime day at the same rate, less the 1000 loan
        // instalment that started last month, less the -200 adjustment.
        assertEquals("Rs. 7,800", text(R.id.salaryAmountTextView));
        assertEquals("Rs. 5,000", text(R.id.balanceLoanTextView));
        // The tap hint shows for the current month; past months hide it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tapOnDateTextView).getVisibility());
    }

    @Test
    public void monthNavigationStopsAtTodayAndWrapsTheYear() throws Exception {
        open("1");
        // Next from the current month goes nowhere, and the header keeps this month.
        activity.findViewById(R.id.nextMonthImageView).performClick();
        assertEquals(monthName(now), text(R.id.currentMonthTextView));

        activity.findViewById(R.id.previousMonthImageView).performClick();
        // A past month comes back as paid, which the label switching to "Salary paid" marks.
        waitFor(() -> text(R.id.salaryTextView).equals("Salary paid"));
        assertEquals(monthName(now.minusMonths(1)), text(R.id.currentMonthTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.tapOnDateTextView).getVisibility());
        ShadowToast.reset();
        // Tapping a day of a past month raises no toast.
        grid().getAdapter().getView(grid().getAdapter().getCount() - 1, null, grid()).performClick();
        assertNull(ShadowToast.getLatestToast());

        // Already one month back, getMonthValue minus one more clicks reach December of last year.
        // In March, one click shows February, and two more reach January and then December.
        for (int i = 1; i < now.getMonthValue(); i++) {
            activity.findViewById(R.id.previousMonthImageView).performClick();
        }
        Spinner years = activity.findViewById(R.id.helperDetailYearSpinner);
        assertEquals(monthName(YearMonth.of(now.getYear() - 1, 12)), text(R.id.currentMonthTextView));
        // Position 0 is this year and 1 is the year before, so stepping forward from December
        // wraps both the month and the spinner.
        assertEquals(1, years.getSelectedItemPosition());
        activity.findViewById(R.id.nextMonthImageView).performClick();
        assertEquals(0, years.getSelectedItemPosition());
        assertEquals(monthName(YearMonth.of(now.getYear(), 1)), text(R.id.currentMonthTextView));
    }

    @Test
    public void monthNameOnThe31stIsOfTheMonthShown() throws Exception {
        // November has no day 31, so the month shown after stepping back from December 31 must
        // still be November.
        clockAt(2026, 12, 31);
        start("1");
        activity.findViewById(R.id.previousMonthImageView).performClick();
        assertEquals(monthName(YearMonth.of(2026, 11)), text(R.id.currentMonthTextView));
    }

    @Test
    public void yearSpinnerFetchesTheShownMonthOfThatYear() throws Exception {
        open("1");
        ((Spinner) activity.findViewById(R.id.helperDetailYearSpinner)).setSelection(1);
        // a year back: no attendance, no loan yet, no adjustment
        waitFor(() -> text(R.id.salaryAmountTextView).equals("Rs. 9,000"));
        assertEquals(monthName(now), text(R.id.currentMonthTextView));
    }

    @Test
    public void salaryDialogOnTheFirstOfJanuaryKeepsTheYear() throws Exception {
        // On January 1 the dialog's year spinner must still select this year.
        clockAt(2027, 1, 1);
        start("1");
        waitFor(() -> text(R.id.balanceLoanTextView).startsWith("Rs."));
        activity.findViewById(R.id.salaryLinearLayout).performClick();
        // Runs the click's posted work so the dialog is in place before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Spinner years = ShadowDialog.getLatestDialog().findViewById(R.id.salYearSpinner);
        assertEquals(0, years.getSelectedItemPosition());
    }

    @Test
    public void salaryDialogStepsMonths() throws Exception {
        open("1");
        activity.findViewById(R.id.salaryLinearLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows signed amounts: +9,000 base, -200 adjustment, and the same 7,800 total
        // as the screen.
        assertEquals("+9,000", ((TextView) dialog.findViewById(R.id.monthlySalaryEditText)).getText().toString());
        assertEquals("7,800", ((TextView) dialog.findViewById(R.id.totalAmountEdiText)).getText().toString());
        assertEquals("-200", ((TextView) dialog.findViewById(R.id.adHocAdjustmentEditText)).getText().toString());
        assertEquals(monthName(now), ((TextView) dialog.findViewById(R.id.salMonthTextView)).getText().toString());
        // The net move checked is one month back, to last month, which the server reports as paid.
        dialog.findViewById(R.id.salaryRightArrowImageView).performClick();
        dialog.findViewById(R.id.salaryLeftArrowImageView).performClick();
        waitFor(() -> ((TextView) dialog.findViewById(R.id.totalAmountTextView)).getText().toString().equals("Salary already paid:"));
        assertEquals(monthName(now.minusMonths(1)), ((TextView) dialog.findViewById(R.id.salMonthTextView)).getText().toString());
        // The loan started last month, so that month's instalment of 1,000 is deducted.
        assertEquals("-1,000", ((TextView) dialog.findViewById(R.id.loanInstalmentEditText)).getText().toString());
    }

    @Test
    public void salaryDialogForMonthAndYearZeroTakesThisMonthsInstalment() throws Exception {
        start("1");
        // Month and year 0 with a literal reply: the loan starts on the first of this month, so
        // its 1,000 instalment comes off 9,000, giving 8,000.
        SalaryDialog dialog = new SalaryDialog(activity, "emp-asha", 0, 0, "{\"paid\":0,\"data\":{\"monthly_salary\":\"9000\","
                + "\"absent_amount_deducted\":\"0\",\"ot_amount_paid\":\"0\",\"loan_amount_deducted\":\"1000\",\"adhoc_adjustment\":\"0\"},"
                + "\"loan_details\":{\"loan_start_date\":\"" + now + "-01\"}}");
        dialog.show();
        assertEquals("8,000", ((TextView) dialog.findViewById(R.id.totalAmountEdiText)).getText().toString());
    }

    @Test
    public void loanDialogShowsBalanceAndRepaymentPeriod() throws Exception {
        open("1");
        activity.findViewById(R.id.addLoanDetailsTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("5,000", ((TextView) dialog.findViewById(R.id.remainingLoanEditText)).getText().toString());
        assertEquals("1,000", ((TextView) dialog.findViewById(R.id.emiEditText)).getText().toString());
        // 5000 at 1000 a month: 0 years and 5 months
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.yearSpinner)).getSelectedItemPosition());
        assertEquals(6, ((Spinner) dialog.findViewById(R.id.monthSpinner)).getSelectedItemPosition());
    }

    @Test
    public void loanLongerThanTenYearsShowsNoPeriod() throws Exception {
        // 300,000 unpaid at 1,000 a month is 300 months, more than ten years, so both spinners
        // stay at 0.
        employment().getJSONObject("loan").put("loan_amount", "300000").put("amout_paid_till_now", "0");
        open("1");
        // The balance text opens the same loan dialog as the add-loan link.
        activity.findViewById(R.id.balanceLoanTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(0, ((Spinner) dialog.findViewById(R.id.yearSpinner)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) dialog.findViewById(R.id.monthSpinner)).getSelectedItemPosition());
    }

    @Test
    public void loanWithoutMonthlyDeductionShowsNoPeriod() throws Exception {
        // With no monthly deduction there is no period to work out, but the balance still shows
        // and the spinners stay at 0.
        employment().getJSONObject("loan").put("monthly_deduction_amount", "0");
        open("1");
        activity.findViewById(R.id.balanceLoanTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("5,000", ((TextView) dialog.findViewById(R.id.remainingLoanEditText)).getText().toString());
        assertEquals(0, ((Spinner) dialog.findViewById(R.id.yearSpinner)).getSelectedItemPosition());
    }

    @Test
    public void refreshButtonRefetchesSalary() throws Exception {
        open("1");
        // 12,000 with the leave and overtime days cancelling, less the 1,000 instalment and the
        // 200 adjustment, gives 10,800.
        employment().put("monthly_salary", "12000");
        activity.findViewById(R.id.zalrabexFloatingActionButton).performClick();
        waitFor(() -> text(R.id.salaryAmountTextView).equals("Rs. 10,800"));
    }

    @Test
    public void trackingSwitchGrantsAndRevokes() throws Exception {
        open("1");
        SwitchCompat tracking = activity.findViewById(R.id.locationStatusSwitch);
        // Starting from "1" the switch is off. Turning it on writes status 2 and turning it off
        // writes 0.
        assertFalse(tracking.isChecked());
        tracking.performClick();
        waitFor(() -> employment().optInt("location_request_status") == 2);
        tracking.performClick();
        waitFor(() -> employment().optInt("location_request_status") == 0);
    }

    @Test
    public void checkInAsksConsentThenPostsTheGpsFix() throws Exception {
        // The check-in reads the last fix, so one must exist before the screen opens.
        gps(true, 18.52, 73.85);
        grantLocation();
        open("1");
        activity.findViewById(R.id.mapImageView).performClick();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting consent posts the fix to the save-geometric path and also sets tracking to 2.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.fixes.size() == 1);
        assertEquals(2, employment().optInt("location_request_status"));
        assertEquals("helper/save-geometric", server.fixes.get(0).getString("path"));
        assertEquals("18.52", server.fixes.get(0).getString("latitude"));
        assertEquals("emp-asha", server.fixes.get(0).getString("user_uuid"));
    }

    @Test
    public void checkInWithTrackingOnPostsFusedUpdates() throws Exception {
        // GPS on but with no last fix, so any location must come from a live request.
        LocationManager locationManager = gps(true, null, 0);
        grantLocation();
        // With status "2" the switch starts on, and this test clicks no consent dialog before
        // updates are requested.
        open("2");
        assertTrue(((SwitchCompat) activity.findViewById(R.id.locationStatusSwitch)).isChecked());
        activity.findViewById(R.id.mapImageView).performClick();
        waitFor(() -> shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size() > 0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.07);
        fix.setLongitude(72.87);
        // One simulated update through the registered request is posted to the server as a single
        // fix.
        shadowOf(locationManager).simulateLocation(fix);
        waitFor(() -> server.fixes.size() == 1);
        assertEquals("19.07", server.fixes.get(0).getString("latitude"));
        // leaving the screen ends the updates and its receivers
        controller.pause().stop().destroy();
        // Destroy must remove the GPS request and unregister the activity's local receivers.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(localReceivers().contains(HelperManagementActivity.class.getName()));
    }
}
