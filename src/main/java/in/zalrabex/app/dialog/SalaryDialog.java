/*
 * Shows one month's salary breakdown in a dialog: salary, leave deduction, loan instalment,
 * overtime, ad hoc adjustment and their total. Every screen fill goes through onSuccess, first
 * with the JSON string handed to the constructor and later with the reply to each request that
 * getSalaryOfTheMonth posts. The left and right arrows and the year spinner change the shared
 * month and year fields before each request. onCreate must find the views and build the year
 * adapter before the first onSuccess call, because onSuccess writes to those views and looks up
 * spinner positions through the adapter.
 */
package in.zalrabex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import in.zalrabex.app.R;
import in.zalrabex.app.activity.HelperManagementActivity;
import in.zalrabex.app.adapter.StaffDetailYearSpinnerAdapter;
import in.zalrabex.app.component.HttpResponse;
import in.zalrabex.app.handler.ZalraBexHttpHandler;
import in.zalrabex.app.textwatcher.SalaryDialogTextWatcher;
import in.zalrabex.app.util.Constants;
import in.zalrabex.app.util.HttpClient;
import in.zalrabex.app.util.UserData;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The amount fields are for display only: a click shows the employer_can_edit message, and edits
 * are reported to onSalaryTextChanged through one SalaryDialogTextWatcher per field.
 */
public class SalaryDialog extends Dialog implements HttpResponse, SalaryDialogTextWatcher.OnSalaryTextChengeListener {

    private Context context;
    private String userUUID, responseString;
    private HelperManagementActivity staffActivity;
    private TextView salaryTextView, leaveDeductionTextView, loanInstalmentTextView, overtimeAmountTextView, adHocTextView, totalAmountTextView,
            salMonthTextView;
    private EditText monthlySalaryEditText, leaveDeductionEditText, loanInstalmentEditText, overtimeAmountEditText, adHocAdjustmentEditText,
            totalAmountEdiText;
    private View salaryDialogView;
    private ImageView salaryLeftArrowImageView, salaryRightArrowImageView;
    private static final String dateTemplateYear = "yyyy";
    private Spinner salYearSpinner;
    private StaffDetailYearSpinnerAdapter staffDetailYearSpinnerAdapter;
    /**
     * Holds 100 years, newest first, so a higher spinner position means an earlier year.
     */
    private String[] yearList = new String[100];
    /**
     * month is 1 to 12. A month and year of 0 and 0 mean the current month; getSalaryOfTheMonth
     * and onSuccess both replace that pair with today's values.
     */
    private int month, year;
    private DecimalFormat formatter;
    /**
     * calendar is rebuilt on each use and set to the first day of the shown month.
     * loanStartCalendar is reused for every loan date that is parsed.
     */
    private Calendar calendar, loanStartCalendar = Calendar.getInstance();
    private String[] monthArray;
    /**
     * Stays 0 until the spinner's first selection callback, so the selection made during setup
     * does not send a request.
     */
    private int count = 0;

    public SalaryDialog(Context context, String userUUID, int month, int year, String responseString) {
        super(context);
        this.context = context;
        this.userUUID = userUUID;
        // The cast throws ClassCastException unless the dialog is opened from a
        // HelperManagementActivity.
        staffActivity = (HelperManagementActivity) context;
        this.month = month;
        this.year = year;
        this.responseString = responseString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_salary);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        initView();
        addDataToYearList();
        setAdapter();
        registerEvents();
        setText();
        // Fills the dialog from the response that was passed in, so it opens with data without
        // sending its own request. This call has to come after setAdapter, because onSuccess looks
        // up the year position through the adapter.
        onSuccess(responseString, 1);
    }

    private void setText() {
        salaryTextView.setText(staffActivity.getResources().getString(R.string.monthly_salary));
        leaveDeductionTextView.setText(staffActivity.getResources().getString(R.string.leave_deduction));
        loanInstalmentTextView.setText(staffActivity.getResources().getString(R.string.loan_instalnment));
        overtimeAmountTextView.setText(staffActivity.getResources().getString(R.string.overtime_amount));
        adHocTextView.setText(staffActivity.getResources().getString(R.string.ad_hoc_adjustment));
        totalAmountTextView.setText(staffActivity.getResources().getString(R.string.total_amount_to_be_paid));
    }

    private void addDataToYearList() {
        int i;
        // With current year Y, index 99 gets Y-99, index 98 gets Y-98, and so on down to index 0,
        // which gets Y. Position 0 is therefore the current year.
        int startValue = Calendar.getInstance().get(Calendar.YEAR) - 99;
        for (i = 99; i >= 0; i--) {
            yearList[i] = "" + startValue;
            startValue++;
        }
    }

    private void setAdapter() {
        staffDetailYearSpinnerAdapter = new StaffDetailYearSpinnerAdapter(context, yearList);
        salYearSpinner.setAdapter(staffDetailYearSpinnerAdapter);
    }

    private void registerEvents() {
        monthlySalaryEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(staffActivity, staffActivity.getResources().getString(R.string.employer_can_edit), Toast.LENGTH_SHORT).show();
            }
        });

        leaveDeductionEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(staffActivity, staffActivity.getResources().getString(R.string.employer_can_edit), Toast.LENGTH_SHORT).show();
            }
        });

        loanInstalmentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(staffActivity, staffActivity.getResources().getString(R.string.employer_can_edit), Toast.LENGTH_SHORT).show();
            }
        });

        overtimeAmountEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(staffActivity, staffActivity.getResources().getString(R.string.employer_can_edit), Toast.LENGTH_SHORT).show();
            }
        });

        adHocAdjustmentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(staffActivity, staffActivity.getResources().getString(R.string.employer_can_edit), Toast.LENGTH_SHORT).show();
            }
        });

        totalAmountEdiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(staffActivity, staffActivity.getResources().getString(R.string.employer_can_edit), Toast.LENGTH_SHORT).show();
            }
        });

        salaryDialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(staffActivity, staffActivity.getResources().getString(R.string.employer_can_edit), Toast.LENGTH_SHORT).show();
            }
        });

        salYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback comes from the initial adapter setup and is skipped
                if (count != 0) {
                    Log.d("dskhfjkj", "here");
                    TextView yearTexView = view.findViewById(R.id.yearSpinnerTextView);
                    yearTexView.setTextColor(context.getResources().getColor(R.color.zalrabex_sky));
                    year = Integer.parseInt(yearTexView.getText().toString().trim());
                    getSalaryOfTheMonth(month, year);

                }
                count = 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        salaryLeftArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back from month 1 wraps to month 12 of the previous year. Position +1
                // moves the spinner to that year, because older years sit at higher positions.
                if (month <= 1) {
                    month = 12;
                    year = year - 1;
                    salYearSpinner.setSelection(salYearSpinner.getSelectedItemPosition() + 1);
                } else {
                    month = month - 1;
                }
                getSalaryOfTheMonth(month, year);
            }
        });

        salaryRightArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar today = Calendar.getInstance();
                // These locals shadow the month and year fields, so the fields are reached through
                // SalaryDialog.this.
                int year = today.get(Calendar.YEAR);
                int month = today.get(Calendar.MONTH) + 1;
                // Navigation stops at the current month
                if (!(SalaryDialog.this.month == month && SalaryDialog.this.year == year)) {
                    // Going forward from month 12 wraps to month 1 of the next year. Position -1
                    // moves the spinner to the newer year.
                    if (SalaryDialog.this.month >= 12) {
                        SalaryDialog.this.month = 1;
                        SalaryDialog.this.year = SalaryDialog.this.year + 1;
                        salYearSpinner.setSelection(salYearSpinner.getSelectedItemPosition() - 1);
                    } else {
                        SalaryDialog.this.month = SalaryDialog.this.month + 1;
                    }
                    getSalaryOfTheMonth(SalaryDialog.this.month, SalaryDialog.this.year);
                }
            }
        });

        // Each amount field reports edits back through onSalaryTextChanged. The last argument tells
        // SalaryDialogTextWatcher whether the amount adds, subtracts or may do either.
        monthlySalaryEditText.addTextChangedListener(new SalaryDialogTextWatcher(SalaryDialog.this,
                monthlySalaryEditText, Constants.ADD_SALARY));
        leaveDeductionEditText.addTextChangedListener(new SalaryDialogTextWatcher(SalaryDialog.this,
                leaveDeductionEditText, Constants.SUB_SALARY));
        loanInstalmentEditText.addTextChangedListener(new SalaryDialogTextWatcher(SalaryDialog.this,
                loanInstalmentEditText, Constants.SUB_SALARY));
        overtimeAmountEditText.addTextChangedListener(new SalaryDialogTextWatcher(SalaryDialog.this,
                overtimeAmountEditText, Constants.ADD_SALARY));
        adHocAdjustmentEditText.addTextChangedListener(new SalaryDialogTextWatcher(SalaryDialog.this,
                adHocAdjustmentEditText, Constants.ADD_OR_SUB_SALARY));

    }

    private void getSalaryOfTheMonth(int month, int year) {
        calendar = Calendar.getInstance(Locale.getDefault());
        // A pair of 0 and 0 is turned into today's month and year, both in the fields and in the
        // values sent. Any other pair only moves calendar to the first of that month.
        if (month == 0 && year == 0) {
            this.month = month = calendar.get(Calendar.MONTH) + 1;
            this.year = year = calendar.get(Calendar.YEAR);
        } else {
            setSalaryDialogDate(month, year);
        }
        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("type", "json");

        UserData userData = new UserData(context);
        // The helper id comes from stored user data under "uuid", with "1" used when nothing is
        // stored. The user id is the one given to the constructor.
        String helperUUID = userData.getKeyValue("uuid", "1");

        // The handler is built with id 1, the same id that onSuccess checks before it reads a
        // reply.
        ZalraBexHttpHandler zalraBexHttpHandler = new ZalraBexHttpHandler(context, this, staffActivity.getResources().getString(R.string.please_wait), 1);
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_uuid", userUUID);
        requestParams.add("helper_uuid", helperUUID);
        requestParams.add("month", month + "");
        requestParams.add("year", year + "");
        Log.d("dkljskl1", month + " " + year);
        // The request sends user, helper, month and year as form parameters. The reply comes back
        // to this dialog's onSuccess through the handler.
        HttpClient.post("https://api.staffapp.example/public//helper/salary/calculate", requestParams, zalraBexHttpHandler, headerParams);
    }

    private void initView() {

        // Locale.US with the pattern "#,###,###" puts a comma every three digits and shows no
        // decimals, so 8600 is shown as "8,600" and 1234567 as "1,234,567".
        formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        formatter.applyPattern("#,###,###");

        salaryTextView = findViewById(R.id.salaryTextView);
        leaveDeductionTextView = findViewById(R.id.leaveDeductionTextView);
        loanInstalmentTextView = findViewById(R.id.loanInstalmentTextView);
        overtimeAmountTextView = findViewById(R.id.overtimeAmountTextView);
        adHocTextView = findViewById(R.id.adHocTextView);
        totalAmountTextView = findViewById(R.id.totalAmountTextView);

        monthlySalaryEditText = findViewById(R.id.monthlySalaryEditText);
        leaveDeductionEditText = findViewById(R.id.leaveDeductionEditText);
        loanInstalmentEditText = findViewById(R.id.loanInstalmentEditText);
        overtimeAmountEditText = findViewById(R.id.overtimeAmountEditText);
        adHocAdjustmentEditText = findViewById(R.id.adHocAdjustmentEditText);
        totalAmountEdiText = findViewById(R.id.totalAmountEdiText);

        salYearSpinner = findViewById(R.id.salYearSpinner);

        salMonthTextView = findViewById(R.id.salMonthTextView);

        salaryLeftArrowImageView = findViewById(R.id.salaryLeftArrowImageView);
        salaryRightArrowImageView = findViewById(R.id.salaryRightArrowImageView);

        salaryDialogView = findViewById(R.id.salaryDialogView);

        // Month names are indexed from 0, so the month field is read as monthArray[month - 1].
        monthArray = staffActivity.getResources().getStringArray(R.array.months_array);

    }

    @Override
    public void onSuccess(String response, int id) {

        // The id tells which request a response belongs to; only id 1, the salary calculation, is
        // handled.
        if (id == 1) {
            Log.d("hauiohfo", response);
            try {

                JSONObject responseObject = new JSONObject(response);
                JSONObject jsonObject = responseObject.getJSONObject("data");
                // 0 and 0 stand for the current month, which the loan check below compares with
                if (month == 0 && year == 0) {
                    month = Calendar.getInstance(Locale.getDefault()).get(Calendar.MONTH) + 1;
                    year = Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR);
                }
                // Each amount comes as a string. It is parsed as a double and cut to an int, so
                // "1500.75" is shown as +1500. Signs are added only for display, and the raw int
                // values are kept apart for the total.
                monthlySalaryEditText.setText("+" + (int) Double.parseDouble(jsonObject.optString("monthly_salary")));
                leaveDeductionEditText.setText("-" + (int) Double.parseDouble(jsonObject.optString("absent_amount_deducted")));
                int monthlySalary = (int) Double.parseDouble(jsonObject.optString("monthly_salary"));
                int absentAmountDeducted = (int) Double.parseDouble(jsonObject.optString("absent_amount_deducted"));
                int loanAmountDeducted = 0, otAmountPaid = (int) Double.parseDouble(jsonObject.optString("ot_amount_paid"));
                // paid is read from the top-level object, not from "data". When it is 1 the loan
                // instalment from the server is shown as is and the total label changes.
                int paid = responseObject.optInt("paid");
                int adHocAdjustment = 0;
                if (paid == 1) {
                    totalAmountTextView.setText("Salary already paid:");
                    loanInstalmentEditText.setText("-" + (int) Double.parseDouble(jsonObject.optString("loan_amount_deducted")));
                    loanAmountDeducted = (int) Double.parseDouble(jsonObject.optString("loan_amount_deducted"));

                } else {
                    totalAmountTextView.setText(staffActivity.getResources().getString(R.string.total_amount_to_be_paid));
                    // An unpaid month with no instalment shows -0. Only a non-zero instalment
                    // needs the loan start date from "loan_details".
                    if ((int) Double.parseDouble(jsonObject.optString("loan_amount_deducted")) == 0) {
                        loanInstalmentEditText.setText("-" + (int) Double.parseDouble(jsonObject.optString("loan_amount_deducted")));
                        loanAmountDeducted = (int) Double.parseDouble(jsonObject.optString("loan_amount_deducted"));

                    } else {
                        // The instalment only applies from the loan's start month onwards
                        JSONObject loanObject = responseObject.getJSONObject("loan_details");
                        String stringDate = loanObject.optString("loan_start_date");
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = new Date();
                        try {
                            date = inputFormat.parse(stringDate);
                            loanStartCalendar.setTime(date);
                            // Example for a loan that starts in month 3: in an earlier viewed year
                            // it shows -0; in the same year it shows -0 for months 1 and 2 and the
                            // full instalment from month 3 on; in any later year it shows the full
                            // instalment.
                            if (loanStartCalendar.get(Calendar.YEAR) > year) {
                                loanInstalmentEditText.setText("-" + 0);
                                loanAmountDeducted = 0;
                            } else if (loanStartCalendar.get(Calendar.YEAR) == year) {
                                if ((loanStartCalendar.get(Calendar.MONTH)) + 1 <= SalaryDialog.this.month) {
                                    loanInstalmentEditText.setText("-" + (int) Double.parseDouble(jsonObject.optString("loan_amount_deducted")));
                                    loanAmountDeducted = (int) Double.parseDouble(jsonObject.optString("loan_amount_deducted"));

                                } else {
                                    loanInstalmentEditText.setText("-" + 0);
                                    loanAmountDeducted = 0;
                                }
                            } else {
                                loanInstalmentEditText.setText("-" + (int) Double.parseDouble(jsonObject.optString("loan_amount_deducted")));
                                loanAmountDeducted = (int) Double.parseDouble(jsonObject.optString("loan_amount_deducted"));
                            }
                        } catch (ParseException e) {
                            // If the start date cannot be parsed, the loan field keeps its current
                            // text and the total counts no instalment.
                            e.printStackTrace();
                        }
                    }
                }
                overtimeAmountEditText.setText("+" + (int) Double.parseDouble(jsonObject.optString("ot_amount_paid")));
                try {
                    // A negative adjustment already carries its own minus sign, so "+" is added
                    // only to values of zero or more. If the value is missing or not a number, the
                    // field is cleared and 0 is used in the total.
                    if ((int) Double.parseDouble(jsonObject.optString("adhoc_adjustment")) >= 0) {
                        adHocAdjustmentEditText.setText("+" + (int) Double.parseDouble(jsonObject.optString("adhoc_adjustment")));
                        adHocAdjustment = (int) Double.parseDouble(jsonObject.optString("adhoc_adjustment"));
                    } else {
                        adHocAdjustmentEditText.setText((int) Double.parseDouble(jsonObject.optString("adhoc_adjustment")) + "");
                        adHocAdjustment = (int) Double.parseDouble(jsonObject.optString("adhoc_adjustment"));
                    }
                } catch (NumberFormatException e) {
                    adHocAdjustmentEditText.setText("");
                }

                // Example: salary 10000, leave 500, loan 1000, overtime 300 and adjustment -200
                // give 10000 - 500 - 1000 + 300 - 200 = 8600, shown as "8,600".
                int total = monthlySalary - absentAmountDeducted - loanAmountDeducted + otAmountPaid + adHocAdjustment;

                totalAmountEdiText.setText(formatter.format(total));
                calendar = Calendar.getInstance(Locale.getDefault());
                if (month == 0 && year == 0) {
                    month = calendar.get(Calendar.MONTH) + 1;
                    year = calendar.get(Calendar.YEAR);
                } else {
                    // Moves calendar to the shown month, so the year looked up below matches the
                    // month and year fields and not today's date.
                    setSalaryDialogDate(month, year);
                }
                // Finds the spinner row whose text equals calendar's four-digit year and selects
                // it. Once count is 1, this selection also goes through the spinner's listener.
                int positionYear = staffDetailYearSpinnerAdapter.getPositionFromValue(DateFormat.format(dateTemplateYear, calendar.getTime()).toString());
                salYearSpinner.setSelection(positionYear);
                salMonthTextView.setText(monthArray[month - 1]);

            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onFailure() {

    }

    /**
     * month is 1-based here but Calendar months start at 0, so month 3 becomes index 2. The day is
     * fixed at 1 so the month never rolls over.
     */
    private void setSalaryDialogDate(int month, int year) {
        calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(year, month - 1, 1);
    }

    @Override
    public void onSalaryTextChanged() {

    }

}
