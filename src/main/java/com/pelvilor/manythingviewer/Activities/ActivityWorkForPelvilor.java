/*
 * Shows an information screen. It sets the localized header title, gives the four body texts
 * typeface style 1 and the underlined more-info link style 2, and opens ActivityWebScreens with
 * type 10 when the link is tapped.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.poll.HeaderView;
import app.util.AppUtils;

public class ActivityWorkForPelvilor extends ActivityPelvilorActivity {

    /**
     * Wraps the header layout; its titleEdit carries the screen title.
     */
    public HeaderView header;

    public TextView weAreLookingForPeople;
    public TextView weSupplyEquipment;
    public TextView youFindCustomers;
    public TextView youGenerateRecurring;
    public TextView moreInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When lockPortrait returns true, onCreate stops after the superclass call, before the
        // layout is set or any view is looked up.
        boolean redirect = lockPortrait();
        super.onCreate(savedInstanceState);
        if (redirect) return;

        setContentView(R.layout.activity_work_for_pelvilor);

        Typeface adlerDemNar = AppUtils.getTypefaceForStyle(2);
        Typeface adlerDemWid = AppUtils.getTypefaceForStyle(1);

        RelativeLayout servicesHeaderLayout = (RelativeLayout)findViewById(R.id.header);

        header = new HeaderView(servicesHeaderLayout, this);

        header.setTitleVisibility(View.VISIBLE);

        header.titleEdit.setText(AppUtils.getLocalizedString(this, R.string.work_for_pelvilor));

        weAreLookingForPeople = (TextView)findViewById(R.id.we_are_looking_for_people);
        weSupplyEquipment = (TextView)findViewById(R.id.we_supply_equipment);
        youFindCustomers = (TextView)findViewById(R.id.you_find_customers);
        youGenerateRecurring = (TextView)findViewById(R.id.you_generate_recurring);

        moreInfo = (TextView)findViewById(R.id.more_info);

        // OR-ing in UNDERLINE_TEXT_FLAG keeps the paint flags already set and adds the underline.
        moreInfo.setPaintFlags(moreInfo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        weAreLookingForPeople.setTypeface(adlerDemWid);
        weSupplyEquipment.setTypeface(adlerDemWid);
        youFindCustomers.setTypeface(adlerDemWid);
        youGenerateRecurring.setTypeface(adlerDemWid);

        moreInfo.setTypeface(adlerDemNar);

        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the type extra, 10, is passed; no url or title extra is sent, unlike the
                // SSO flow.
                startActivity(new Intent(ActivityWorkForPelvilor.this, ActivityWebScreens.class)
                        .putExtra("type", 10));
            }
        });
    }

}
