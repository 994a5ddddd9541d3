/*
 * Builds three two-button prompts (cancel and download). Download opens the market page of the
 * paid app and reports a source tag to StatClient. The convert-limit and export prompts show on
 * every call. showPayDialog shows only for a free, unpurchased install that has converted at least
 * once, and at most once while the static payDialogShown flag stays set. A stored counter also
 * caps how many calls get that far. Each builder is captured final so its own listeners can
 * dismiss it.
 */
package app.dialog;

import android.app.Activity;

import listener.DialogClickListener;
import dialog.AlertDialogBuilder;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.config.UsageConfig;

import app.stat.StatClient;
import app.util.AppUtils;
import config.AppConfig;

public class PromptDialogs {
    private static boolean payDialogShown = false;

    public static void showConvertLimitDialog(Activity activity,int selectNum,int maxNum){
        final String title = activity.getResources().getString(R.string.tips);
        // maxNum fills the first placeholder and selectNum the second, both as strings; for
        // example, maxNum 5 and selectNum 8 are substituted as "5" then "8".
        final String content = String.format(activity.getResources().getString(R.string.convert_num_limit_content) ,String.valueOf(maxNum),String.valueOf(selectNum) );
        final AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(title).setContent(content).setButtonCount(2)
                .setButtonTexts(activity.getResources().getString(R.string.cancel),activity.getResources().getString(R.string.download))
        .setButtonListeners(new DialogClickListener() {
            @Override
            public void onClick() {
                builder.dismiss();
            }
        }, new DialogClickListener() {
            @Override
            public void onClick() {
                builder.dismiss();
                // The dialog is dismissed before leaving for the market page. The tag "convert"
                // tells this prompt apart from "export" and "home".
                AppUtils.openMarketDetails(activity, "com.example.videoconvert.pay");
                StatClient.sendGuidePay(activity,"convert");
            }
        });
        builder.show();
    }

    public static void showExportDialog(Activity activity){
        final String title = activity.getResources().getString(R.string.tips);
        final String content = activity.getResources().getString(R.string.export_content);
        final AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(title).setContent(content).setButtonCount(2)
                .setButtonTexts(activity.getResources().getString(R.string.cancel),activity.getResources().getString(R.string.download))
                .setButtonListeners(new DialogClickListener() {
                    @Override
                    public void onClick() {
                        builder.dismiss();
                    }
                }, new DialogClickListener() {
                    @Override
                    public void onClick() {
                        builder.dismiss();
                        AppUtils.openMarketDetails(activity, "com.example.videoconvert.pay");
                        StatClient.sendGuidePay(activity,"export");
                    }
                });
        builder.show();
    }

    public static void showPayDialog(Activity activity) {
        if(AppConfig.isPayVersion()){
            return;
        }
        if(AppConfig.isPurchased()){
            return;
        }
        // A conversion count of zero means the user has not converted yet, so no prompt is shown.
        if(UsageConfig.getConvertTimes(activity)==0){
            return;
        }
        // Counts up to 3 pass, and each pass increments the count, so once it reaches 4 every
        // later call returns here.
        if(UsageConfig.getGuideToPayVersion(activity) > 3){
            return;
        }
        // The increment comes before the payDialogShown check, so later calls in the same process
        // still raise the count even though they show nothing.
        UsageConfig.increaseGuideToPayVersion(activity);
        if(payDialogShown){
            return;
        }

        // The flag is set before the dialog is built, so a second call made while the first dialog
        // is open returns early.
        payDialogShown = true;
        final String title = activity.getResources().getString(R.string.tips);
        final String content = activity.getResources().getString(R.string.pay_version_content);

        final AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(title).setContent(content).setButtonCount(2)
                .setButtonTexts(activity.getResources().getString(R.string.cancel),activity.getResources().getString(R.string.download))
                .setButtonListeners(new DialogClickListener() {
                    @Override
                    public void onClick() {
                        builder.dismiss();
                    }
                }, new DialogClickListener() {
                    @Override
                    public void onClick() {
                        builder.dismiss();
                        AppUtils.openMarketDetails(activity, "com.example.videoconvert.pay");
                        StatClient.sendGuidePay(activity,"home");
                    }
                });
        builder.show();
    }

}
