package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

/**
 * Feedback form shown over the video: a reason, its code and a free text, handed to the listener on submit.
 */
public class InfoPopupView extends ViewFlipper {

    public interface ReportSubmitListener {
        void onSubmit(String reason, String correctReason, String feedback);

        void onCancel();
    }

    private static final String[] REASONS = {"Not interested", "Seen it too often", "Offensive", "Not working", "Other"};

    private final RadioGroup reasons;
    private final EditText feedback;
    private ReportSubmitListener listener;

    public InfoPopupView(Context context) {
        super(context);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setBackgroundColor(Color.argb(230, 38, 50, 56));

        TextView title = new TextView(context);
        title.setText("Why are you reporting this ad?");
        form.addView(title);

        reasons = new RadioGroup(context);
        for (int i = 0; i < REASONS.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setText(REASONS[i]);
            reasons.addView(button);
        }
        form.addView(reasons);

        feedback = new EditText(context);
        feedback.setHint("Tell us more");
        form.addView(feedback);

        LinearLayout buttons = new LinearLayout(context);
        Button submit = new Button(context);
        submit.setText("Submit");
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        buttons.addView(submit);
        buttons.addView(cancel);
        form.addView(buttons);
        addView(form);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = reasons.indexOfChild(reasons.findViewById(reasons.getCheckedRadioButtonId()));
                if (index < 0 || listener == null) {
                    return; // a reason must be chosen
                }
                listener.onSubmit(REASONS[index], String.valueOf(index + 1), feedback.getText().toString());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setOnReportSubmitListener(ReportSubmitListener listener) {
        this.listener = listener;
    }
}
