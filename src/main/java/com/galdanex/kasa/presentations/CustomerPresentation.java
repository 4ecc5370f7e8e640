/*
 * Shows the current item's name, price and subtotal on a secondary display as styled text. Two
 * fonts are loaded from the Flutter asset bundle when the presentation is built, and onCreate
 * inflates the layout. Each update call looks up the three text views and restyles them with
 * spans.
 */
package com.galdanex.kasa.presentations;

import android.app.Presentation;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.Display;
import android.widget.TextView;

import com.galdanex.kasa.R;
import com.galdanex.kasa.helpers.CustomTypefaceSpan;
import com.galdanex.kasa.helpers.PercentSuperscriptSpan;

import io.flutter.app.FlutterActivity;

public class CustomerPresentation extends Presentation {
    FlutterActivity _outerContext;
    Typeface _bebas;
    Typeface _din;

    public CustomerPresentation(FlutterActivity outerContext, Display display) {
        super(outerContext, display);

        _outerContext = outerContext;

        // Fonts must load after _outerContext is assigned, because getTypeface reads the assets
        // and the Flutter view through that field.
        _bebas = getTypeface("BebasNeue-Regular.otf");
        _din = getTypeface("DIN-Alternate-Bold.ttf");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer);
    }

    /**
     * Uses the views inflated in onCreate, so it must run after the presentation has been created.
     * An empty string for any value clears that field.
     */
    public void update(String name, String price, String subtotal, String subtotalLabel) {
        TextView nameTextView = findViewById(R.id.item_name);
        TextView priceTextView = findViewById(R.id.item_price);
        TextView subtotalTextView = findViewById(R.id.item_total);

        formatName(nameTextView , name, 70);
        formatPrice(priceTextView, price,140);
        formatTotal(subtotalTextView, subtotal, subtotalLabel, 70);
    }

    // -- Formatting

    private void formatName(TextView textView, String value, int textSize) {
        // An empty value clears the text but keeps whatever typeface and size were set before.
        if (value.length() == 0) {
            textView.setText(null);
        } else {
            textView.setTypeface(_din);
            textView.setTextSize(textSize);
            textView.setText(value);
        }
    }

    private void formatPrice(TextView textView, String value, int textSize) {
        if (value.length() == 0) {
            textView.setText(null);
        } else {
            SpannableStringBuilder str = new SpannableStringBuilder(value);
            str.setSpan(new CustomTypefaceSpan(_bebas), 0, value.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // The first character is drawn at half size and raised, and the rest at full size.
            // With textSize 140 and value "$9.99", "$" gets 70 and "9.99" gets 140;
            // AbsoluteSizeSpan(int) sizes are in pixels.
            str.setSpan(new AbsoluteSizeSpan((int)(textSize / 2)), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            str.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            str.setSpan(new AbsoluteSizeSpan(textSize), 1, value.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(str);
        }
    }

    private void formatTotal(TextView textView, String value, String label, int textSize) {
        if (value.length() == 0) {
            textView.setText(null);
        } else {
            int labelLength = label.length();
            // Two spaces separate label and value, so the value's first character sits at
            // labelLength + 2.
            String text = label + "  " + value;
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            str.setSpan(new AbsoluteSizeSpan(textSize), 0, labelLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            str.setSpan(new AbsoluteSizeSpan(textSize + 20), labelLength, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            str.setSpan(new CustomTypefaceSpan(_din), 0, labelLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            str.setSpan(new CustomTypefaceSpan(_bebas), labelLength, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // With textSize 70 and label "Subtotal" (8 chars), the label gets size 70 in DIN, and
            // the spaces and value get 90 in Bebas. Character 10 is raised by half and given 70 /
            // 3 * 2 = 46 after integer division.
            str.setSpan(new PercentSuperscriptSpan(0.5f), labelLength + 2, labelLength + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            str.setSpan(new AbsoluteSizeSpan((int)(textSize / 3 * 2)), labelLength + 2, labelLength + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(str);
        }
    }

    // -- Helper methods

    private Typeface getTypeface(String filename) {
        AssetManager assets = _outerContext.getAssets();
        // getLookupKeyForAsset turns a Flutter asset path into its location among the APK assets,
        // so AssetManager can open fonts bundled by Flutter.
        String path = _outerContext.getFlutterView().getLookupKeyForAsset("assets/fonts/" + filename);
        return Typeface.createFromAsset(assets, path);
    }
}
