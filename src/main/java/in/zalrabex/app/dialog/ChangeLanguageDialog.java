/*
 * Lets the user pick English, Hindi or Marathi for MainActivity. The choice is stored under the
 * "language" key in UserData. setLanguages turns the stored value into a default Locale and a
 * resources configuration, highlights the chosen option and sends a local broadcast. Each option's
 * click stores its value, reapplies it through setLanguages, dismisses the dialog and then calls
 * onSelectLanguage on the activity so it can refresh its text.
 */
package in.zalrabex.app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import in.zalrabex.app.R;
import in.zalrabex.app.activity.MainActivity;
import in.zalrabex.app.util.UserData;

import java.util.Locale;

public class ChangeLanguageDialog extends Dialog {

    private TextView selectLanguageTextView;
    private TextView englishTextView, hindiTextView, marathiTextView;

	/**
	 * Rebuilt on every language switch, holding only the chosen locale.
	 */
	private Configuration config;
	/**
	 * Language code last applied: "en", "hi" or "mr".
	 */
	private String currentLanguage = "";
    private MainActivity mainActivity;

    public ChangeLanguageDialog(MainActivity activity) {
        super(activity);
        this.mainActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_language);


        // initView must run first because setLanguages and registerEvents use the views it finds;
        // setLanguages then applies whatever language was stored before the dialog opened.
        initView();
        setLanguages();
        registerEvents();
        // Runs after setLanguages, so the heading lookup happens after the stored locale has been
        // applied.
        setText();
    }

    private void setText() {
        selectLanguageTextView.setText(mainActivity.getResources().getString(R.string.select_language));
    }

    private void registerEvents() {
		// One UserData is shared by all three listeners, and the key written here is the same one
		// setLanguages reads back.
		final UserData userData = new UserData(getContext());

        englishTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				userData.setKeyValue("language", "english");
				 englishTextView
				 .setTextColor(getContext().getResources().getColor(R.color.zalrabex_sky));
				 hindiTextView
				 .setTextColor(getContext().getResources().getColor(R.color.black));
				 marathiTextView
				 .setTextColor(getContext().getResources().getColor(R.color.black));

				// Reapplies the choice just stored: setLanguages reads "english" back, sets the
				// locale and broadcasts, and only then is the dialog closed and the activity told.
				setLanguages();
                dismiss();
                mainActivity.onSelectLanguage();
            }
        });

        hindiTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userData.setKeyValue("language", "hindi");
				 englishTextView
				 .setTextColor(getContext().getResources().getColor(R.color.black));
				 hindiTextView
				 .setTextColor(getContext().getResources().getColor(R.color.zalrabex_sky));
				 marathiTextView
				 .setTextColor(getContext().getResources().getColor(R.color.black));

				setLanguages();
                dismiss();
                mainActivity.onSelectLanguage();
			}
		});

        marathiTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
					userData.setKeyValue("language", "marathi");
				 englishTextView
				 .setTextColor(getContext().getResources().getColor(R.color.black));
				 hindiTextView
				 .setTextColor(getContext().getResources().getColor(R.color.black));
				 marathiTextView
				 .setTextColor(getContext().getResources().getColor(R.color.zalrabex_sky));

				setLanguages();
                dismiss();

                mainActivity.onSelectLanguage();
			}
		});
	}

    /**
     * Maps the stored value to a language. Anything other than "hindi" or "marathi", including no
     * value, falls to English and is written back as "english", so the key always holds one of the
     * three after this runs.
     */
    private void setLanguages() {
        UserData userData = new UserData(getContext());
        if (userData.getKeyValue("language", "").equals("hindi")) {
            userData.setKeyValue("language", "hindi");
            englishTextView.setTextColor(getContext().getResources().getColor(
                    R.color.black));
            hindiTextView
                    .setTextColor(getContext().getResources().getColor(R.color.zalrabex_sky));
            marathiTextView
                    .setTextColor(getContext().getResources().getColor(R.color.black));

            setHindiLanguage();
        } else if (userData.getKeyValue("language", "").equals("marathi")) {
            userData.setKeyValue("language", "marathi");
            englishTextView.setTextColor(getContext().getResources().getColor(
                    R.color.black));
            hindiTextView
                    .setTextColor(getContext().getResources().getColor(R.color.black));
            marathiTextView
                    .setTextColor(getContext().getResources().getColor(R.color.zalrabex_sky));

			setMarathiLanguage();
		} else {
			userData.setKeyValue("language", "english");
			englishTextView.setTextColor(getContext().getResources().getColor(
					R.color.zalrabex_sky));
			hindiTextView
					.setTextColor(getContext().getResources().getColor(R.color.black));
            marathiTextView
                    .setTextColor(getContext().getResources().getColor(R.color.black));
            setEnglishLanguage();
        }

            // Sent on every call, including the first from onCreate, so receivers of this action
            // are told of a language change even when the language stayed the same.
            Intent intent = new Intent("android.intent.action.MAIN").putExtra(
                    "message", "Language changed");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                    intent);

    }

    private void setMarathiLanguage() {
        currentLanguage = "mr";
        Locale marathiLanguage = new Locale(currentLanguage);
        // Changes the JVM default locale as well as the resources, so later locale-sensitive
        // formatting also follows the choice.
        Locale.setDefault(marathiLanguage);
        config = new Configuration();
        config.locale = marathiLanguage;
        // The Configuration is new and carries only the locale; it is applied to the dialog
        // context's resources with their current display metrics.
        getContext().getResources().updateConfiguration(config,
                getContext().getResources()
                        .getDisplayMetrics());

        // Resets the label from its resource after the locale switch.
        marathiTextView.setText(R.string.marathi_language);
    }

    private void setHindiLanguage() {
        currentLanguage = "hi";
        Locale hindiLanguage = new Locale(currentLanguage);
        Locale.setDefault(hindiLanguage);
        config = new Configuration();
        config.locale = hindiLanguage;
        getContext().getResources().updateConfiguration(config,
                getContext().getResources()
                        .getDisplayMetrics());

        hindiTextView.setText(R.string.hindi_language);
    }
    private void setEnglishLanguage() {
        currentLanguage = "en";
        Locale englishLanguage = new Locale(currentLanguage);
        Locale.setDefault(englishLanguage);
        config = new Configuration();
        config.locale = englishLanguage;
        getContext().getResources().updateConfiguration(config,
                getContext().getResources()
                        .getDisplayMetrics());

        englishTextView.setText(R.string.english_language);
    }
    private void initView() {
        selectLanguageTextView = findViewById(R.id.selectLanguageTextView);
        englishTextView = findViewById(R.id.englishTextView);
        hindiTextView = findViewById(R.id.hindiTextView);
        marathiTextView = findViewById(R.id.marathiTextView);

    }
}
