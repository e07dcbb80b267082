/*
 * Built with the activity it may close and a list of promotions, where null becomes an empty list.
 * onCreate shows the promotion names in a plain list, and a tap maps its position back to the
 * promotion in the same position to open that app's store page. Both buttons dismiss the dialog,
 * and only the yes button finishes the activity.
 */
package zalnetec.pipphotoeffect.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.promo.model.Promotion;

import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

import java.util.ArrayList;

/**
 * Asks whether to leave the app, listing the promotions it is given; a tap on one opens its
 * store page.
 */
public class ExitDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private final ArrayList<Promotion> promotions;

    public ExitDialog(Context context, Activity activity, ArrayList<Promotion> promotions) {
        super(context);
        this.activity = activity;
        // Replacing null with an empty list lets onCreate and the item listener use the list
        // without checks.
        this.promotions = promotions != null ? promotions : new ArrayList<Promotion>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform refuses window features once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);

        ArrayList<String> names = new ArrayList<String>();
        for (Promotion promotion : promotions) {
            names.add(promotion.getName());
        }
        ListView list = (ListView) findViewById(R.id.list_promotions);
        // The names are added in the promotions' order, so a list position indexes both lists
        // alike.
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStorePage(promotions.get(position).getAppPackage());
            }
        });
        findViewById(R.id.btn_yes).setOnClickListener(this);
        findViewById(R.id.btn_no).setOnClickListener(this);
    }

    private void openStorePage(String packageName) {
        try {
            // Tries the market scheme first; if no installed app handles it, the
            // ActivityNotFoundException leads to the web page for the same package.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing before finishing means the dialog closes whichever button was pressed.
        dismiss();
        if (v.getId() == R.id.btn_yes) {
            activity.finish();
        }
    }
}
