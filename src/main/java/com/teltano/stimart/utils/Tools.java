/*
 * Static Android helpers for an app's screens and background work. The largest part builds a
 * fullscreen information dialog. It fills 43 rows from four parallel arrays (view ids, values,
 * click listeners, end icons) using account data, app-manager data and stored preferences, and
 * hides rows that have no usable value. Related helpers compose email intents and phrase the gap
 * between two dates; the dialog uses this to show when the subscription ends. Other helpers check,
 * list, delete and copy files, read and write boolean preferences, and walk view trees. A daily
 * notification alarm is scheduled by startAlert, which reaches configureAlert directly or through
 * the permission dialog; stopAlert cancels it using an identical PendingIntent.
 */
package com.teltano.stimart.utils;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;

import com.teltano.stimart.R;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

public class Tools {

    private static final String TAG = "Tools";

    /**
     * These type codes choose which resource folder fileExists(int, String) looks in; any other
     * value falls to the default branch and leaves the folder null.
     */
    public static final int FILE_TYPE_AUDIO = 1;
    public static final int FILE_TYPE_IMAGE = 2;
    public static final int FILE_TYPE_XML = 3;
    public static final int FILE_TYPE_QUESION_AUDIO = 4;

    public static final String IMAGE_NAME = "mobileTeltanoFamily.png";
    public static final String SERVER_IMAGE_DIRECTORY = "family/content/img";

    /**
     * Returns the dialog unshown, so the caller decides when to call show(). Rows in the layout
     * are matched by position across sections, values, onClickListener, imgVal and the
     * label/start-image resource arrays. All of these must stay aligned index by index, and each
     * must hold at least 43 entries.
     */
    public static Dialog showDialogInformation(final Context context, final SharedPreferences preferences) {
        Log.d(TAG, "initializeDialogInformation()");

        // The translucent, fullscreen, no-title theme lets the blurred layout cover the whole
        // screen.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_about_us_layout);

        // The blur id comes from another package's R class, and the blur is applied only when the
        // inflated layout actually contains that view.
        BlurView blurView = dialog.findViewById(com.example.brimevel.R.id.blurView);
        if(blurView != null) {
            com.brimevel.tools.Tools.blur(context, blurView);
        }
        // The account is rebuilt from the given preferences each time the dialog is built, so it
        // shows whatever is stored at that moment.
        Account account = Account.loadAccount(preferences);

        String[] infoLabels = context.getResources().getStringArray(R.array.infoLabels);
        String[] infoStartImagesId = context.getResources().getStringArray(R.array.infoStartImagesId);
        //Update labels and images by app extension
        if(AppManager.getAppManager().getAppExtension() != null) {
            // getIdentifier returns 0 when no array named with the extension suffix exists, so the
            // "> 0" checks below keep the default arrays in that case.
            int infoLabelsResourceId = context.getResources().getIdentifier("infoLabels_" + AppManager.getAppManager().getAppExtension(), "array", context.getPackageName());
            int infoStartImagesIdResourceId = context.getResources().getIdentifier("infoStartImagesId_" + AppManager.getAppManager().getAppExtension(), "array", context.getPackageName());
            if(infoLabelsResourceId > 0) infoLabels = context.getResources().getStringArray(infoLabelsResourceId);
            if(infoStartImagesIdResourceId > 0) infoStartImagesId = context.getResources().getStringArray(infoStartImagesIdResourceId);
        }

        String institutionType = account.getInstitutionType();
        String institution = account.getInstitutionOrPseudo();

        // This flag controls whether subscription rows are shown. For home accounts it also
        // controls the label swap, and it affects how the language row is composed.
        boolean showSubscription = com.brimevel.tools.Tools.isResourceTrue(context, R.string.show_subscription_informations);
        if(account.isHome()) {
            institution =  account.getPseudo();
            // With a 43-entry label array, length-7 is index 36, the row for textViewPseudo. For
            // home accounts that row shows the pseudo under a different label.
            if(showSubscription) infoLabels[infoLabels.length-7] = context.getResources().getString(R.string.label_particular);
        }

        String lang = AppManager.getAppManager().getMainLang();
        String freemiumName = AppManager.getAppManager().getFreemiumName();

        String mainLang = "";
        // When a main language is set, or subscriptions are hidden, it is shown as is. A null here
        // leaves the row hidden by the null check in the loop. Otherwise the current language is
        // shown, followed by the alternate one in parentheses when the two differ, for example "fr
        // (en)".
        if(lang != null || !showSubscription) mainLang = lang;
        else mainLang = AppManager.getAppManager().getLang()+(!AppManager.getAppManager().getLangAlter().equals(AppManager.getAppManager().getLang())?" ("+AppManager.getAppManager().getLangAlter()+")":"");

        // These are the row view ids in display order. Positions 0–6 are section headers, 7–17 are
        // info rows, 18–35 are action rows, 36–37 are pseudo and email, and 38–42 are partner and
        // extra links.
        final int sections[] = {
                R.id.textViewSection1,
                R.id.textViewSection2,
                R.id.textViewSection3,
                R.id.textViewSection4,
                R.id.textViewSection5,
                R.id.textViewSection6,
                R.id.textViewSection7,

                R.id.textViewSerialNumber,

                R.id.textViewAppFullName,
                R.id.textViewAppLang,
                R.id.textViewAppVersion,
                R.id.textViewOSVersion,

                R.id.textViewBeginSub,
                R.id.textViewEndSub,

                R.id.textViewSynchroData,
                R.id.textViewSynchroRes,
                R.id.textViewAppUpdate,
                R.id.textViewOldSerialNumber,

                R.id.textViewFAQ,
                R.id.textViewContactUs,
                R.id.textViewCoordonnees,
                R.id.textViewCoachSara,

                R.id.textViewDiscoverApp1,
                R.id.textViewDiscoverApp2,
                R.id.textViewDiscoverApp3,
                R.id.textViewDiscoverApp4,
                R.id.textViewDiscoverApp5,
                R.id.share,
                R.id.rate,
                R.id.share_facebook,
                R.id.share_instagram,

                R.id.textViewCGU,
                R.id.textViewPolConf,
                R.id.textViewMentLeg,
                R.id.textViewPropIntel,
                R.id.textViewRemoveData,

                R.id.textViewPseudo,
                R.id.textViewEmail,

                R.id.textViewSectionPartner,
                R.id.textViewPartner,
                R.id.textViewSheets,
                R.id.textViewParentsAcademy,
                R.id.textViewSuggestion
        };

        // Locale.US keeps the digit parsing of the stored "yyyy-MM-dd" string independent of the
        // device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        ParsePosition position = new ParsePosition(0);
        // The ParsePosition overload returns null instead of throwing when the text does not
        // match. getDateDifferenceWithContext then returns an empty string, and the end-date row
        // ends with "()".
        Date end_subscription_date = sdf.parse(account.getEndSubscription(), position);
        // Truncating now to midnight makes the difference with the end date, which also parses to
        // midnight, a whole number of days.
        Date current_date = DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH);
        // This is the number of rows processed; it equals the length of each parallel array below.
        int length = 43;

        //Update values
        String idAndroid = AppManager.getAppManager().getAndroidID();
        // The freemium name is appended, preceded by a space, only for a restricted freemium app
        // that has such a name.
        String appName = AppManager.getAppManager().getAppFullDisplayName()
                + ((AppManager.getAppManager().isRestrictedFreemium() && freemiumName != null)?String.format(" %s", freemiumName):"");
        String appVersion = AppManager.getAppManager().getVersionNameAndCode();
        String beginSubscription = com.brimevel.tools.Tools.formattedAsDate(account.getBeginSubscription());
        // The relative phrase is computed from today to the end date. For example, 10 days left
        // gives the future sentence with "10 days" inserted.
        String endSubscription = com.brimevel.tools.Tools.formattedAsDate(account.getEndSubscription()) + " (" + getDateDifferenceWithContext(current_date, end_subscription_date, context) + ")";
        // Missing preference keys pass an empty string to the formatter.
        String synchroAppUpdate = com.brimevel.tools.Tools.formattedAsDateTime(preferences.getString("synchroDate", ""));
        String synchroResUpdate = com.brimevel.tools.Tools.formattedAsDateTime(preferences.getString("synchroResDate", ""));
        String appInstallation = com.brimevel.tools.Tools.formattedAsDateTime(preferences.getString("firstLaunch", ""));
        String serialNumber = AppManager.getAppManager().getSerialNumber();
        String email = account.getEmail();

        TextView textViewServer = dialog.findViewById(R.id.textViewServer);

        // A single space gives a row with only a label, as for headers and link rows. A null or
        // "undefined" value hides the row in the loop below.
        String values[] = {
                " ",
                " ",
                " ",
                " ",
                " ",
                " ",
                " ",
                idAndroid,
                appName,
                mainLang,
                appVersion,

                Build.VERSION.RELEASE,

                beginSubscription,

                endSubscription,

                synchroAppUpdate,
                synchroResUpdate,
                appInstallation,
                serialNumber,

                " ",
                " ",
                " ",
                " ",

                " ",
                " ",
                " ",
                " ",
                " ",
                " ",
                " ",
                " ",
                " ",

                " ",
                " ",
                " ",
                " ",
                " ",

                institution,
                email,

                " ",
                " ",
                " ",
                " ",
                " "
        };

        // Null entries leave the row without a click action. Each non-null listener opens the
        // link, mail or message that belongs to the row at the same index.
        View.OnClickListener onClickListener[] = {
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link is read from resources on each click, so the view intent always
                        // uses the current string.
                        Uri uri = Uri.parse(context.getResources().getString(R.string.faq_link));
                        context.startActivity(new Intent(  Intent.ACTION_VIEW, uri));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The body joins localized labels with the Android id, app name, app
                        // version and OS release. The labels are expected to supply their own line
                        // breaks and spacing between items.
                        sendEMailToSupport(context, context.getResources().getString(R.string.mail_subject_contact), context.getResources().getString(R.string.mail_serial_number) + " " + AppManager.getAppManager().getAndroidID() +
                                context.getResources().getString(R.string.mail_app_name) + " " + AppManager.getAppManager().getAppFullDisplayName() +
                                context.getResources().getString(R.string.mail_app_version) + " " + AppManager.getAppManager().getVersionNameAndCode() +
                                context.getResources().getString(R.string.mail_android_version) + " " + Build.VERSION.RELEASE + context.getResources().getString(R.string.mail_phone_number) + context.getResources().getString(R.string.mail_request));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is a plain message dialog with only a back button, which closes it
                        // without a listener.
                        AlertDialog alertDialog = new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.coordonnee_title))
                                .setMessage(context.getString(R.string.coordonnee_value))
                                .setNegativeButton(R.string.retour, null)
                                .show();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.rdv_link));
                        context.startActivity(new Intent(  Intent.ACTION_VIEW, uri));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.discover_link_1));
                        context.startActivity(new Intent(  Intent.ACTION_VIEW, uri));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.discover_link_2));
                        context.startActivity(new Intent(  Intent.ACTION_VIEW, uri));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.discover_link_3));
                        context.startActivity(new Intent(  Intent.ACTION_VIEW, uri));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.discover_link_4));
                        context.startActivity(new Intent(  Intent.ACTION_VIEW, uri));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.discover_link_5));
                        context.startActivity(new Intent(  Intent.ACTION_VIEW, uri));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is shared to any app that accepts plain text.
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("text/plain");

                        // Add data to the intent, the receiving app will decide
                        // what to do with it.
                        share.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_app_label)+"\n\n"+Html.fromHtml(context.getResources().getString(R.string.share_app_link)));
                        // An empty chooser title lets the system choose its default heading.
                        context.startActivity(Intent.createChooser(share, ""));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        // The market scheme asks the store app to open the page for this app's own
                        // package name.
                        browserIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                        context.startActivity(browserIntent);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.facebook_link));
                        context.startActivity(new Intent(  Intent.ACTION_VIEW, uri));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.instagram_link));
                        context.startActivity(new Intent(  Intent.ACTION_VIEW, uri));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.cgu_link));
                        context.startActivity(new Intent(  Intent.ACTION_VIEW, uri));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.privacy_policy_link));
                        context.startActivity(new Intent(  Intent.ACTION_VIEW, uri));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog alertDialog = new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.legal_notice_title))
                                .setMessage(context.getString(R.string.legal_notice_value))
                                .setNegativeButton(R.string.retour, null)
                                .show();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog alertDialog = new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.intellectual_property_title))
                                .setMessage(context.getString(R.string.intellectual_property_value))
                                .setNegativeButton(R.string.retour, null)
                                .show();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The removal request body holds the serial-number label, the Android id
                        // and the request text.
                        sendEMailToRemoveData(context, context.getResources().getString(R.string.mail_subject_remove), context.getResources().getString(R.string.mail_serial_number) + AppManager.getAppManager().getAndroidID() +
                                context.getResources().getString(R.string.mail_request));
                    }
                },
                null,
                null,
                null,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.sheets_link));
                        context.startActivity(new Intent(  Intent.ACTION_VIEW, uri));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.parents_academy_link));
                        context.startActivity(new Intent(  Intent.ACTION_VIEW, uri));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The suggestion address falls back to the platform support address when
                        // the resource is empty, the same rule sendEMailToSupport applies.
                        String mailToSuggest = context.getResources().getString(R.string.suggestion_email);
                        if(mailToSuggest.isEmpty()) mailToSuggest = context.getResources().getString(R.string.platform_support_email);
                        sendEMail(context, new String[] {mailToSuggest}, context.getResources().getString(R.string.suggestion_subject), context.getResources().getString(R.string.suggestion_label));
                    }
                },
        };


        // These are the icons passed to configure for each row, with 0 where a row has none. Index
        // 27 (share) uses the share icon, and the rows at 20 and 33–34 use the arrow icon.
        int imgVal[] = {
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,

                R.drawable.ic_link,
                R.drawable.ic_email,
                R.drawable.ic_arrow_next,
                R.drawable.ic_link,

                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_share,
                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_link,

                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_arrow_next,
                R.drawable.ic_arrow_next,
                R.drawable.ic_email,

                0,
                0,

                0,
                0,

                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_email
        };

        // Each row either gets configured or is hidden. Rows are never added; the layout must
        // already contain every id in sections.
        for(int i= 0; i<length; i++) {
            InfoView infoView = dialog.findViewById(sections[i]);

            // A row is shown only when all of these hold: its value is non-null and not
            // "undefined"; its label is not "undefined"; subscription rows appear only when the
            // flag allows it; and the email row is skipped when the user has no account.
            if(       values[i] != null
                        && !values[i].equals("undefined")
                        && !infoLabels[i].equals("undefined")
                        && (showSubscription
                            || (!(sections[i] == R.id.textViewBeginSub) && !(sections[i] == R.id.textViewEndSub)))
                        && !(sections[i] == R.id.textViewEmail && account.hasNoAccount(context))
            ) {
                // The start image is looked up by drawable name from infoStartImagesId, which
                // yields 0 if no such drawable exists. A listener is attached only where one is
                // defined.
                infoView.configure(context, infoLabels[i], values[i], context.getResources().getIdentifier(infoStartImagesId[i], "drawable", context.getPackageName()), imgVal[i]);
                if(onClickListener[i] != null)
                    infoView.setOnClickListener(onClickListener[i]);
            } else {
                // GONE removes the row from the layout, so hidden rows leave no gap.
                dialog.findViewById(sections[i]).setVisibility(View.GONE);
            }
        }

        // The confirm button only dismisses; nothing is saved.
        Button buttonOk = dialog.findViewById(R.id.button_confirm);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }


    /**
     * Recipient is the suggestion address from resources, or the platform support address when
     * that string is empty.
     */
    public static void sendEMailToSupport(Context context, String subject, String text) {
        final String mailUs = context.getResources().getString(R.string.suggestion_email);
        final String[] mailTo = {(mailUs.isEmpty()) ? context.getResources().getString(R.string.platform_support_email) : mailUs};
        sendEMail(context, mailTo, subject, text);
    }

    /**
     * Data-removal requests always go to one fixed address, whatever the resources contain.
     */
    public static void sendEMailToRemoveData(Context context, String subject, String text) {
        final String mailTo[] = {"privacy@support.example"};
        sendEMail(context, mailTo, subject, text);
    }

    /**
     * ACTION_SENDTO with a bare "mailto:" URI limits the chooser to apps that handle mail.
     * Recipients, subject and body travel as extras.
     */
    public static void sendEMail(Context context, String[] mailTo, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, mailTo);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Returns "<number> <unit>" for the absolute gap between the dates, or an empty string if
     * either date is null. Direction is ignored.
     */
    public static String getDateDifference(Date date1, Date date2, Context context){
        String result = "";

        if (date1 != null && date2 != null) {
            String unit;
            int factor;
            // abs makes the result the same whichever date comes first.
            long difference = Math.abs(date2.getTime() - date1.getTime());

            //1 year in milliseconds
            long year_ms = 86400000L * 365;
            //1 month in milliseconds
            long month_ms = 86400000L * 30;

            // The largest unit whose threshold is reached wins. A year is 365 days and a month is
            // 30 days, and the count is rounded. For example, 45 days is 1.5 months and rounds to
            // 2.
            if (difference >= year_ms) {
                unit = context.getResources().getQuantityString(R.plurals.year, Math.round((float) difference / year_ms));
                factor = Math.round((float) difference / year_ms);
            } else if (difference >= month_ms) {
                unit = context.getResources().getQuantityString(R.plurals.month, Math.round((float) difference / month_ms));
                factor = Math.round((float) difference / month_ms);
            } else if (difference >= 86400000) {
                unit = context.getResources().getQuantityString(R.plurals.day, Math.round((float) difference / 86400000));
                factor = Math.round((float) difference / 86400000);
            } else {
                // A gap under one day returns only the singular day word, with no number in front.
                return  context.getResources().getQuantityString(R.plurals.day, 1);
            }


            // The plural unit was chosen from the same rounded count that is printed.
            result = factor + " " + unit;
        }

        return result;
    }

    /**
     * This works like getDateDifference, but wraps the count in a localized past or future
     * sentence and returns the "today" text for gaps under one day. Null dates give an empty
     * string.
     */
    public static String getDateDifferenceWithContext(Date date1, Date date2, Context context){
        String result = "";

        if (date1 != null && date2 != null) {
            String unit;
            long difference = Math.abs(date2.getTime() - date1.getTime());

            //year threshold in milliseconds
            long year_ms = 86400000L * 335;
            //1 month in milliseconds
            long month_ms = 86400000L * 30;

            if (difference >= year_ms) {
                // The year threshold is 335 days, not 365, so about 11 months already reads as a
                // year. For example, 340 days gives 340/335 ≈ 1.01, which rounds to "1". The plural
                // form is chosen from the same rounded number that is shown.
                unit = Math.round((float) difference / year_ms) + " " + context.getResources().getQuantityString(R.plurals.year, Math.round((float) difference / year_ms));
            } else if (difference >= month_ms) {
                // Between 30 and 334 days, months are used. For example, 200 days is about 6.67
                // and rounds to "7 months".
                unit = Math.round((float) difference / month_ms) + " " + context.getResources().getQuantityString(R.plurals.month, Math.round((float) difference / month_ms));
            } else if (difference >= 86400000) {
                unit = Math.round((float) difference / 86400000) + " " + context.getResources().getQuantityString(R.plurals.day, Math.round((float) difference / 86400000));
            } else {
                // This early return skips the past/future sentence entirely.
                return  context.getResources().getText(R.string.today).toString();
            }

            int sentence = R.string.future_end_subscription;
            // A first date later than the second selects the past wording. In the info dialog the
            // first date is today, so an end date already gone reads as past.
            if(Math.abs(date1.getTime()) > Math.abs(date2.getTime())) {
                sentence = R.string.past_end_subscription;
            }

            // The sentence resource is used as a format string, and the count-and-unit text is
            // inserted into it.
            result = String.format(context.getResources().getText(sentence).toString(), unit);
        }

        return result;
    }

    /**
     * Parses "dd-MM-yyyy" with the device's default locale and returns null when the text does not
     * match.
     */
    public static Date stringToDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

   /*Vérifie l'existence de notre fichier selon son type
    */
    public static boolean fileExists(int file_type, String filename) {
        // The path is the type's folder string joined directly to the filename, with no separator
        // added. Only an existing file or directory returns true; a missing one is also logged.
        String app_folder = null;

        switch (file_type) {
            case FILE_TYPE_AUDIO:
                app_folder = AppResourcesManager.getAppResourcesManager().getPathAudios();
                break;
            case FILE_TYPE_IMAGE:
                app_folder = AppResourcesManager.getAppResourcesManager().getPathImages();
                break;
            case FILE_TYPE_XML:
                app_folder = AppResourcesManager.getAppResourcesManager().getPathXml();
                break;
            case FILE_TYPE_QUESION_AUDIO:
                app_folder = AppResourcesManager.getAppResourcesManager().getPathQuestionsAudios();
                break;
            default:
                break;
        }

        if (new File(app_folder+filename).exists()) {
            return true;
        } else {
            Log.d(TAG, "file: "+ filename +" doesn't exist");
            return false;
        }
    }

    /*Vérifie l'existence du fichier
     */
    public static boolean fileExists(String path) {
        // Returns whether anything exists at the path, and logs an error when nothing does.
        if (new File(path).exists()) {
            return true;
        } else {
            Log.e(TAG, "file: "+ path +" don't exist");
            return false;
        }
    }

    /**
     * Recursively removes a folder's contents. When deleteFolder is true it also removes the
     * folder itself. A folder that does not exist counts as success.
     */
    public static boolean deleteOrEmptyFolder(File folder, boolean deleteFolder) {
        Log.d(TAG,  "deleteFolder");
        if(!folder.exists()) {
            return true;
        }

        // listFiles returns null when the path is not a readable directory, so then there is
        // nothing to empty.
        File files[] = folder.listFiles();

        if(files != null) {
            for(File file: files) {
                Log.d("file", file.getAbsolutePath());
                if(file.isDirectory()) {
                    // Subfolders are always deleted whole, because a directory must be empty
                    // before delete() can remove it.
                    deleteOrEmptyFolder(file, true);
                }
                else {
                    file.delete();
                }
            }
        }

        // The result reflects only the final step. Per-file delete outcomes are not checked, so
        // true does not prove every child was removed.
        return !deleteFolder || folder.delete();
    }

    /**
     * Returns false only for a null or empty list. Otherwise it returns true after trying each
     * delete, whatever the individual results.
     */
    public static boolean deleteFiles(List<File> files) {
        Log.d(TAG,  "deleteListFiles");
        if(files == null || files.size() == 0) return false;

        for (File file:files) {
            Log.d("file name", file.getName());
            file.delete();
        }

        return true;
    }

    /**
     * A directory is removed with its contents. The result is true whenever the path existed,
     * whether or not the deletion succeeded.
     */
    public static boolean deleteFile(String path) {
        Log.d(TAG, "deleteFile(path)");
        File file = new File(path);
        if(file.exists()) {
            if(file.isDirectory()) deleteOrEmptyFolder(file, true);
            else file.delete();
            Log.d(TAG, "deleted file : "+path);
            return true;
        }
        else return false;
    }

    /**
     * Collects files whose names start with any of the given prefixes. The results are grouped in
     * prefix order, and a file matching two prefixes appears twice. Returns null if the folder
     * cannot be listed.
     */
    public static List<File> getFilesByNames(String folder, String[] fileNames) {
        Log.d(TAG, "getListFilesByNames");
        List<File> selectedFiles = new ArrayList<File>();
        List<File> files = Tools.getFilesInFolder(folder);

        if(files != null) {
            for(int i = 0; i < fileNames.length; i++) {
                for (File file : files) {
                    // Matching uses a prefix, so "img" also picks up "img2.png".
                    if (file.getName().startsWith(fileNames[i]))
                        selectedFiles.add(file);
                }
            }

            return selectedFiles;
        }

        return null;
    }

    /**
     * Returns a modifiable list of the folder's entries, in the order listFiles gives them.
     * Returns null when the folder cannot be listed.
     */
    public static ArrayList<File> getFilesInFolder(File folder) {
        Log.d(TAG, "getListFilesInFolder");
        ArrayList<File> files;

        File[] fileList = folder.listFiles();

        if(fileList != null) {
            files = new ArrayList<>(Arrays.asList(fileList));
            return files;
        }

        return null;
    }

    /**
     * This convenience overload wraps the path in a File.
     */
    public static ArrayList<File> getFilesInFolder(String folder) {
        return getFilesInFolder(new File(folder));
    }

    /**
     * Copies src into dst byte for byte, creating or overwriting dst. Both streams are closed even
     * when a read or write throws, and the IOException still reaches the caller.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which stops the loop. Each pass writes only
                // the bytes actually read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // The nested finally blocks close the output before the input. The input is closed
                // even if opening the output failed.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Narrows a long to an int only when the value fits. For example, 2147483648 throws, and
     * 2147483647 passes unchanged.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    /**
     * Reads a whole file as UTF-8 text and logs it. Failures opening or reading propagate as
     * exceptions.
     */
    public static String loadFileContent(String path) throws Exception {
        InputStream is = new FileInputStream(path);
        byte[] buffer;
        try {
            // The buffer is sized from available() and filled by one read call.
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
        } finally {
            is.close();
        }
        String json = new String(buffer, "UTF-8");

        Log.d("Json From File", json);
        return json;
    }

    /**
     * Scales the view from its current size up to 1.4 on both axes over 1000 ms. REVERSE mode
     * makes each repeat run backwards. For example, repeatCount 1 grows then shrinks back, taking
     * 2000 ms in total.
     */
    public static void startPulseAnimation(View view, int repeatCount) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.4f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.4f);

        ObjectAnimator marker = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
        marker.setDuration(1000);
        marker.setRepeatCount(repeatCount);
        marker.setRepeatMode(ObjectAnimator.REVERSE);
        marker.start();
    }

    public static void saveBooleanSharedPreference(Context context, String sharedPref, String key, boolean value) {
        // Mode 0 is MODE_PRIVATE, so the named file is readable only by this app.
        SharedPreferences settings = context.getSharedPreferences(sharedPref, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // apply writes asynchronously, and the in-memory value is visible to readers at once.
        editor.apply();
    }

    /**
     * Reads from the same named file that saveBooleanSharedPreference writes, returning
     * defaultValue when the key is absent.
     */
    public static boolean getBooleanSharedPreference(Context context, String sharedPref, String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(sharedPref, 0);
        return settings.getBoolean(key,defaultValue);
    }

    /**
     * Returns true only when a running process has exactly this name and foreground importance. A
     * null process list yields false.
     */
    public static boolean isAppOnForeground(Context context, String packageName) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The process name must equal the package name exactly, so secondary processes with
            // suffixed names do not match.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Flattens a view tree depth first, listing each group before its children. A view that is not
     * a group yields a one-element list with itself.
     */
    public static List<View> getAllChildViews(View view) {
        if (!(view instanceof ViewGroup)) {
            List<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(view);
            return viewArrayList;
        }

        List<View> result = new ArrayList<>();
        ViewGroup viewGroup = (ViewGroup) view;

        // The group itself is included, so the root always comes first in the result.
        result.add(viewGroup);
        for (int i = 0; i < viewGroup.getChildCount(); i++) result.addAll(getAllChildViews(viewGroup.getChildAt(i)));

        return result;
    }

    /**
     * Keeps only AppCompatTextView instances, subclasses included, in their original order.
     */
    public static List<AppCompatTextView> getAllAppCompatTextView(List<View> views) {
        List<AppCompatTextView> result = new ArrayList<>();

        for (View v:views) {
            if (v instanceof AppCompatTextView) result.add((AppCompatTextView) v);
        }

        return result;

    }

    /**
     * Cancels the daily alarm. The PendingIntent must match the one built in configureAlert, with
     * the same receiver class and request code 0, or nothing is cancelled.
     */
    public static void stopAlert(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(context, NotificationBroadcastReceiver.class);

        // FLAG_IMMUTABLE is added on API 23 and above, the same flags configureAlert uses to build
        // its matching intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                notificationIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pendingIntent);
    }

    /**
     * On API 33 and above, the alarm is set only when the helper reports notification permission
     * held. Otherwise the request dialog is shown and no alarm is set now. Older versions need no
     * runtime permission and configure at once.
     */
    public static void startAlert(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) if (com.brimevel.tools.Tools.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS)) {
            configureAlert(context);
        } else showRequestPermissionDialog(context, false, Manifest.permission.POST_NOTIFICATIONS);
        else configureAlert(context);
    }

    /**
     * Sets a repeating daily alarm at the stored hour and minute. If notifications are switched
     * off in the default preferences, it cancels any existing alarm instead.
     */
    private static void configureAlert(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key defaults to true, so notifications are on until the user turns them off.
        if(!sharedPreferences.getBoolean("notification_isActivated", true)) {
            stopAlert(context);
            return;
        }

        Intent notificationIntent = new Intent(context, NotificationBroadcastReceiver.class);
        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent, so calling this again replaces
        // the earlier alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                notificationIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        //set alarm
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Without stored values the alarm time is 10:00. Seconds are zeroed, while milliseconds
        // keep their current value.
        calendar.set(Calendar.HOUR_OF_DAY, sharedPreferences.getInt("notification_hour", 10));
        calendar.set(Calendar.MINUTE, sharedPreferences.getInt("notification_minute", 0));
        calendar.set(Calendar.SECOND, 0);

        // If today's time has already passed, for example at 14:30 with a stored hour of 10, the
        // first alarm moves to 10:00 tomorrow.
        if(calendar.compareTo(Calendar.getInstance()) < 0) //if the time is already past today, start tomorrow
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        Log.d(TAG, "startAlarm: " + calendar.getTime());

        // RTC uses wall-clock time and does not wake the device. The alarm then repeats every
        // INTERVAL_DAY.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

    }

    /**
     * This overload and the next two fill the missing arguments and delegate to the five-argument
     * version: finish defaults to false and the dialog to a new one.
     */
    public static void showRequestPermissionDialog(Context context, boolean settings, String permission) {
        showRequestPermissionDialog(context, settings, permission, false);
    }

    public static void showRequestPermissionDialog(Context context, boolean settings, String permission, Dialog d) {
        showRequestPermissionDialog(context, settings, permission, false, d);
    }

    public static void showRequestPermissionDialog(Context context, boolean settings, String permission, boolean finish) {
        showRequestPermissionDialog(context, settings, permission, finish, null);
    }

    /**
     * Shows a two-button dialog that either requests the permission directly or, when settings is
     * true, sends the user to the app's system settings page. The context must be an Activity.
     */
    public static void showRequestPermissionDialog(Context context, boolean settings, String permission, boolean finish, Dialog d) {
        Log.d(TAG, "showRequestPermissionDialog");
        try {
            // A dialog passed in is reused. If it is already showing, the whole method does
            // nothing, which prevents stacking repeated requests.
            final Dialog dialog = d == null ? new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) : d;
            if (!dialog.isShowing()) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.dialog_dual_choice_layout);
                BlurView blurView = dialog.findViewById(R.id.blurView);

                if (blurView != null) com.brimevel.tools.Tools.blur(context, blurView);

                Button button_accept = dialog.findViewById(R.id.button_accept);
                Button button_decline = dialog.findViewById(R.id.button_decline);
                // The cast throws for a non-Activity context. The catch-all below then prints the
                // trace and no dialog appears.
                final Activity activity = (Activity) context;

                TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
                dialogTitle.setText(R.string.dialog_request_permission_title);

                TextView dialogText = dialog.findViewById(R.id.dialog_text);

                if (!settings) { //Permission can still be requested directly
                    Log.d(TAG, "request permission");
                    if(permission.equals(Manifest.permission.POST_NOTIFICATIONS)) dialogText.setText(R.string.dialog_request_permission_notification_message);
                    else dialogText.setText(R.string.dialog_request_permission_message);

                    button_accept.setOnClickListener(v -> {
                        Log.d(TAG, "onClick request permission");
                        // Request code 200 is the value the activity's onRequestPermissionsResult
                        // receives for this request.
                        ActivityCompat.requestPermissions(
                                activity,
                                new String[]{permission},
                                200);
                        dialog.dismiss();
                    });
                } else { //Else permission was set as always deny so the phone cannot ask permission now, only go to parameters

                    Log.d(TAG, "go to settings");

                    if(permission.equals(Manifest.permission.POST_NOTIFICATIONS)) dialogText.setText(R.string.permission_notification_need_settings);
                    else dialogText.setText(R.string.dialog_request_permission_message_settings);

                    // The settings page for this package is opened when the system will no longer
                    // prompt for the permission.
                    button_accept.setOnClickListener(v -> {
                        dialog.dismiss();
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(i);
                    });

                }

                // Declining shows a toast that names the notification case separately. When finish
                // was requested, it also closes the calling activity.
                button_decline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(permission.equals(Manifest.permission.POST_NOTIFICATIONS)) com.brimevel.tools.Tools.showToastBackgroundWhite(activity, context.getString(R.string.toast_permission_denied));
                        else com.brimevel.tools.Tools.showToastBackgroundWhite(activity, context.getResources().getString(R.string.results_file_no_rights));
                        dialog.dismiss();
                        // The activity is finished after the dialog is dismissed, so the dialog
                        // does not outlive the activity.
                        if(finish) ((Activity)context).finish();
                    }
                });

                dialog.show();
            }
        } catch (Exception e) {
            // Any failure while building or showing the dialog is only printed; the caller is not
            // informed.
            e.printStackTrace();
        }
    }
}
