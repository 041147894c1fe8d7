/*
 * Shows a read-only summary of a helper's loan: amount, start date, remaining balance, monthly
 * deduction, and the repayment period as year and month spinners. The caller passes the loan JSON
 * and the paid-salary JSON through setInitialData before the dialog is shown, because onCreate
 * feeds them straight into onSuccess with request code 1. Every field and spinner answers a tap
 * with a toast saying only the employer can edit it. The paid-salary data yields salaryMonth and
 * salaryYear, which are public for the caller to read.
 */
package in.zalrabex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.zalrabex.app.R;
import in.zalrabex.app.activity.HelperManagementActivity;
import in.zalrabex.app.adapter.MonthSpinnerAdapter;
import in.zalrabex.app.adapter.YearSpinnerAdapter;
import in.zalrabex.app.component.HttpResponse;
import in.zalrabex.app.textwatcher.NumberTextWatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanDialog extends Dialog implements HttpResponse{

    private TextView loanDetailTextView,loanAmountTextView,loanStartDateTextView,remainingLoanTextView;
    private LinearLayout loanDialogLinearLayout;
    private TextView emiCalculatorTextView,emiTextView,repaymentPeriodTextView;
    private EditText loanAmountEditText,emiEditText,loanDateEditText,remainingLoanEditText;
    private YearSpinnerAdapter yearSpinnerAdapter;
    /**
     * Index 0 is the "yy" placeholder and index n+1 holds n, so a period of n years is selected at
     * n+1; the list stops at 10 years.
     */
    private String[] yearListArray={"yy","0","1","2","3","4","5","6","7","8","9","10"};
    /**
     * Same layout for months: placeholder at 0, then 0 to 11 at indices 1 to 12.
     */
    private String[] monthListArray={"mm","0","1","2","3","4","5","6","7","8","9","10","11"};
    private MonthSpinnerAdapter monthSpinnerAdapter;
    private HelperManagementActivity staffActivity;
    private Context context;
    private Spinner yearSpinner,monthSpinner;
    private String loanResponseString,paidSalaryString;
    /**
     * Stays 0 when the loan JSON has no "amout_paid_till_now" entry.
     */
    private int loanAmtPaid;
    private TextView remLoanRsTextView;
    /**
     * Month and year of the first paid-salary entry; both stay 0 when that data is "[]".
     */
    public int salaryMonth=0,salaryYear=0;

    /**
     * The context must be a HelperManagementActivity, since it is cast to one and its resources
     * supply all labels.
     */
    public LoanDialog(Context context, String helperUUID) {
        super(context);
        this.context=context;
        staffActivity= (HelperManagementActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loan);


        // Full screen width, with the height fitted to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Window window = LoanDialog.this.getWindow();
        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the window behind it, and
        // FLAG_WATCH_OUTSIDE_TOUCH still reports them to the dialog as outside events.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // Views must be found before texts, adapters and listeners use them. Listeners, including
        // the number watchers, are attached before onSuccess fills the fields.
        initView();
        setText();
        setAdapter();
        registerEvents();
        onSuccess(loanResponseString,1);

    }

    private void setText() {
        // Labels come from the activity's resources, so they follow whatever locale those
        // resources currently carry.
        loanDetailTextView.setText(staffActivity.getResources().getString(R.string.loan_detail));
        loanAmountTextView.setText(staffActivity.getResources().getString(R.string.loan_amount));
        loanStartDateTextView.setText(staffActivity.getResources().getString(R.string.loan_start_date));
        remainingLoanTextView.setText(staffActivity.getResources().getString(R.string.remaining_loan));
        emiCalculatorTextView.setText(staffActivity.getResources().getString(R.string.emi_calculator));
        emiTextView.setText(staffActivity.getResources().getString(R.string.emi_amount));
        repaymentPeriodTextView.setText(staffActivity.getResources().getString(R.string.repayment_period));

        loanAmountEditText.setHint(staffActivity.getResources().getString(R.string.enter_loan_amount));
        loanDateEditText.setHint(staffActivity.getResources().getString(R.string.tap_on_calendar));
        remainingLoanEditText.setHint(staffActivity.getResources().getString(R.string.not_editable));
        emiEditText.setHint(staffActivity.getResources().getString(R.string.enter_emi_amount));
    }

    private void setAdapter() {
        yearSpinnerAdapter=new YearSpinnerAdapter(context,yearListArray);
        yearSpinner.setAdapter(yearSpinnerAdapter);

        monthSpinnerAdapter =new MonthSpinnerAdapter(context, monthListArray);
        monthSpinner.setAdapter(monthSpinnerAdapter);
    }

    private void registerEvents() {
        loanDialogLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the container, or on any field below, only shows the employer-can-edit
                // notice.
                Toast.makeText(staffActivity, staffActivity.getResources().getString(R.string.employer_can_edit), Toast.LENGTH_SHORT).show();
            }
        });

        loanAmountEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(staffActivity, staffActivity.getResources().getString(R.string.employer_can_edit), Toast.LENGTH_SHORT).show();
            }
        });
        loanDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(staffActivity, staffActivity.getResources().getString(R.string.employer_can_edit), Toast.LENGTH_SHORT).show();
            }
        });
        remainingLoanEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(staffActivity, staffActivity.getResources().getString(R.string.employer_can_edit), Toast.LENGTH_SHORT).show();
            }
        });
        emiEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(staffActivity, staffActivity.getResources().getString(R.string.employer_can_edit), Toast.LENGTH_SHORT).show();
            }
        });

        monthSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the spinner never opens; the toast fires
                // only on ACTION_UP, once per tap.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    Toast.makeText(staffActivity,staffActivity.getResources().getString(R.string.employer_can_edit), Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        });
        yearSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    Toast.makeText(staffActivity,staffActivity.getResources().getString(R.string.employer_can_edit), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        // These watchers are attached before onSuccess writes the values, so the written text
        // passes through them; onSuccess strips commas before parsing it back.
        loanAmountEditText.addTextChangedListener(new NumberTextWatcher(loanAmountEditText));
        remainingLoanEditText.addTextChangedListener(new NumberTextWatcher(remainingLoanEditText));
        emiEditText.addTextChangedListener(new NumberTextWatcher(emiEditText));

    }

    private void initView() {
        loanDetailTextView= findViewById(R.id.loanDetailTextView);
        loanAmountTextView= findViewById(R.id.loanAmountTextView);
        loanStartDateTextView= findViewById(R.id.loanStartDateTextView);
        remainingLoanTextView= findViewById(R.id.remainingLoanTextView);
        emiCalculatorTextView= findViewById(R.id.emiCalculatorTextView);
        emiTextView= findViewById(R.id.emiTextView);
        repaymentPeriodTextView= findViewById(R.id.repaymentPeriodTextView);

        loanAmountEditText= findViewById(R.id.loanAmountEditText);
        emiEditText= findViewById(R.id.emiEditText);
        loanDateEditText= findViewById(R.id.loanDateEditText);
        remainingLoanEditText= findViewById(R.id.remainingLoanEditText);


        yearSpinner= findViewById(R.id.yearSpinner);
        monthSpinner= findViewById(R.id.monthSpinner);
        remLoanRsTextView= findViewById(R.id.remLoanRsTextView);

        loanDialogLinearLayout= findViewById(R.id.loanDialogLinearLayout);

    }

    @Override
    public void onSuccess(String response, int requestCode) {

        // Only request code 1 is handled; any other code leaves the dialog unchanged.
        if(requestCode == 1) {

        // Only the first object of the array is read, and optInt gives 0 for a missing month or
        // year.
        if(!paidSalaryString.equals("[]")) {
            try {
                JSONArray paidSalaryJSONArray = new JSONArray(paidSalaryString);
                JSONObject paidSalaryJsonObject = paidSalaryJSONArray.getJSONObject(0);
                salaryMonth = paidSalaryJsonObject.optInt("month");
                salaryYear = paidSalaryJsonObject.optInt("year");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

            try {
                JSONObject loanJsonObject = new JSONObject(response);

                int loanAmount = 0, emiInt = 0;

                if (loanJsonObject.has("loan_amount")) {
                    // Amounts may arrive as decimal strings: "12500.75" parses to 12500.75 and is
                    // cast to 12500.
                    loanAmount = (int) Double.parseDouble(loanJsonObject.optString("loan_amount"));
                }

                if (loanJsonObject.has("amout_paid_till_now")) {
                    loanAmtPaid = (int) Double.parseDouble(loanJsonObject.optString("amout_paid_till_now"));
                }

                // A fully repaid loan, where the amount equals what has been paid, leaves every
                // field blank and both spinners on their placeholders.
                if ((loanAmount - loanAmtPaid) != 0) {
                    loanAmountEditText.setText(loanJsonObject.optString("loan_amount"));

                    // "0000-00-00" marks an unset start date and is shown as an empty field.
                    if (loanJsonObject.optString("loan_start_date").equals("0000-00-00")) {
                        loanDateEditText.setText("");
                    } else {
                        loanDateEditText.setText(loanJsonObject.optString("loan_start_date"));
                    }

                    remLoanRsTextView.setVisibility(View.VISIBLE);
                    // The remaining balance is computed here, not taken from the JSON: 12500 lent
                    // with 2500 paid shows 10000.
                    remainingLoanEditText.setText("" + (loanAmount - loanAmtPaid));
                    emiEditText.setText(loanJsonObject.optString("monthly_deduction_amount"));

                    // The EMI is read back from the field with commas removed, so grouped digits
                    // still parse; a decimal EMI is truncated the same way as the amounts.
                    emiInt = (int) Double.parseDouble(emiEditText.getText().toString().replaceAll(",",""));
                    int remLoan = Integer.parseInt(remainingLoanEditText.getText().toString().replaceAll(",",""));

                    // repayment period in months, then split into years and months
                    int month = 0, year = 0;
                    // Months needed to clear the balance round up: remLoan 10000 with emiInt 3000
                    // gives 3 with remainder 1000, so 4 months. A deduction of 0 never clears it.
                    if (emiInt == 0) {
                        month = Integer.MAX_VALUE;
                    } else if (remLoan % emiInt == 0) {
                        month = remLoan / emiInt;
                    } else {
                        month = (remLoan / emiInt) + 1;
                    }

                    // The total is split into years and leftover months: 4 months is 0 years and 4
                    // months, and 30 months is 2 years and 6.
                    year = month / 12;
                    month = month % 12;

                    // More than 10 years has no spinner row, so both spinners show their
                    // placeholders. Otherwise 2 years 6 months selects year index 3 and month
                    // index 7.
                    if (year > 10) {
                        yearSpinner.setSelection(0);
                        monthSpinner.setSelection(0);
                    } else {
                        yearSpinner.setSelection(year + 1);
                        monthSpinner.setSelection(month + 1);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure() {
    }

    /**
     * Must be called before the dialog is first shown. loanResponse is the loan JSON object text
     * and successResponse the paid-salary JSON array text.
     */
    public void setInitialData(String loanResponse, String successResponse) {
        loanResponseString=loanResponse;
        paidSalaryString=successResponse;
    }
}
