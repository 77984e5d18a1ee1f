/*
 * Builds the list of subscription advantages entirely from resources looked up by name at runtime.
 * A string array supplies one mnemonic per advantage, and each mnemonic is turned into resource
 * ids that are wrapped in an Advantage. Advantage receives ids rather than resolved text, images
 * or flags.
 */
package com.brimevel.utils.advantages;

import android.content.Context;
import android.util.Log;

import com.brimevel.models.Advantage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvantageLoader {

    private static final String TAG = AdvantageLoader.class.getSimpleName();

    public static List<Advantage> loadAdvantages(Context context) {

        List<Advantage> advantages = new ArrayList<>();
        // getIdentifier returns 0 when no resource of that name and type exists, so a missing
        // mnemonic array yields an empty list instead of an exception.
        int advantagesId = context.getResources().getIdentifier("info_subscription_mnemonics", "array", context.getPackageName());
        if (advantagesId != 0) {
            List<String> advantageRefs = Arrays.asList(context.getResources().getStringArray(advantagesId));
            for (String advantageMnemonic : advantageRefs) {
                Log.e(TAG, "advantageMnemonic : " + advantageMnemonic);

                // All three ids are looked up by name from the mnemonic, e.g. mnemonic "x" gives
                // "info_subscription_x_is_pro", "icon_info_subscription_x" and
                // "info_subscription_x". The icon and the text are required; the bool is optional.
                int advantageIsPro = context.getResources().getIdentifier("info_subscription_" + advantageMnemonic + "_is_pro", "bool", context.getPackageName());
                int advantageIcon = context.getResources().getIdentifier("icon_info_subscription_" + advantageMnemonic, "drawable", context.getPackageName());
                int advantageText = context.getResources().getIdentifier("info_subscription_" + advantageMnemonic, "string", context.getPackageName());
                if (advantageIcon != 0 && advantageText != 0) {
                    // Entries keep the order of the mnemonic array. A missing bool reaches
                    // Advantage as id 0.
                    advantages.add(new Advantage(
                            advantageIsPro,
                            advantageIcon,
                            advantageText
                    ));
                }

            }
        }


        return advantages;
    }

}
