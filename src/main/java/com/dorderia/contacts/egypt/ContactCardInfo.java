/*
 * Shows caller details as a small floating card drawn over other apps. showContactCardDialog adds
 * the caller_card layout to the WindowManager and finds its views. setInformaionToTextViews then
 * fills them from a CallerInfo lookup, so it must run after the card is shown. Dragging moves the
 * card by rewriting the shared window params in onTouch, and tapping the logo button removes the
 * card and clears MainActivity.contactCard.
 */
package com.dorderia.contacts.egypt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.provider.CallLog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;

import dorderia.contactsforegypt.R;

public class ContactCardInfo implements View.OnTouchListener, View.OnClickListener {

    private Context context;

    private WindowManager windowManager;
    private View cardView;
    private ImageButton btnCancel;
    private TextView tvName, tvNumber, tvInfo;

    String phoneNumber;
    private String note;
    private CallerInfo ci;
    String lastCallString;

    /**
     * Window position of the card; onTouch changes x and y on this same object and pushes it back
     * to the WindowManager.
     */
    WindowManager.LayoutParams params;
    private WindowManager.LayoutParams paramsF;
    private int windowWidth;
    private int windowHeight;
    private float initialTouchX,initialTouchY;
    private int initialX,initialY;


    public ContactCardInfo(Context ctx, String number) {
        this.context = ctx;
        this.phoneNumber = number;
    }

    public ContactCardInfo(Context ctx) {
        this.context = ctx;
    }

    public void showContactCardDialog() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        cardView = li.inflate(R.layout.caller_card, null);

        // TYPE_PHONE puts the card above ordinary app windows, FLAG_NOT_FOCUSABLE leaves key input
        // with the window beneath, and TRANSLUCENT lets the layout draw with transparency.
        params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.windowAnimations = R.style.dialog_animation;

        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, so the card starts
        // 10px from the left and 100px down.
        params.gravity = Gravity.TOP|Gravity.LEFT;
        params.x=10;
        params.y=100;

        windowManager.addView(cardView, params);

        tvInfo = (TextView) cardView.findViewById(R.id.caller_data);
        tvName = (TextView) cardView.findViewById(R.id.caller_name);
        tvNumber = (TextView) cardView.findViewById(R.id.caller_number);

        // Tapping the logo button closes the card; see onClick.
        btnCancel = (ImageButton) cardView.findViewById(R.id.btn_logo);
        btnCancel.setOnClickListener(this);

        //screen size, used to keep the card on screen while it is dragged
        windowWidth = windowManager.getDefaultDisplay().getWidth();
        windowHeight = windowManager.getDefaultDisplay().getHeight();

        cardView.setOnTouchListener(this);
    }

    public void setInformaionToTextViews(String phoneNumber) {
        // Trimmed so surrounding spaces do not spoil the contact lookup or the call-log suffix
        // match.
        phoneNumber=phoneNumber.trim();
        this.phoneNumber = phoneNumber;

        ci = new CallerInfo(phoneNumber, context.getContentResolver());

        tvNumber.setText(phoneNumber);

        // Contact details are only filled in when the number matches a contact; otherwise name and
        // info are cleared.
        if (ci.findContactID()) {
            tvName.setText(ci.name);
            note=ci.getCallerNotes();
            if (TextUtils.isEmpty(note)) {
                tvInfo.setText("");
            }else {
                tvInfo.setText(note);
            }

            // Nickname, job, address and groups are appended after the notes in that order, each
            // after its label string.
            if(ci.getCallerNickName()){
                tvInfo.append(context.getString(R.string.card_nickname)+" "+ci.nickName);
            }

            if(ci.getCallerJob()){
                tvInfo.append(context.getString(R.string.card_jop)+" "+ci.organizationTitle+" ("+ci.organizationName+")");
            }
            if(ci.getCallerAddress()){
                tvInfo.append(context.getString(R.string.card_address)+" "+ci.address);
            }
            // lastCallString is set only in this branch, so for a number that matches no contact
            // the last-call line is skipped unless an earlier call on this object set it, while
            // the number location is still shown.
            lastCallString=context.getString(R.string.card_last_call)+" ";

            if(ci.getCallerGroups()!=null){
                tvInfo.append(context.getString(R.string.card_groups)+" "+ci.groups);
            }

        } else {
            tvInfo.setText("");
            tvName.setText("");
        }

        // The call log is searched by number in every case, contact or not.
        if(ci.getLastCallInfo()){
            if (!TextUtils.isEmpty(ci.numberLocation)) {
                tvNumber.append(" - " + ci.numberLocation);
            }
            if (!TextUtils.isEmpty(lastCallString)) {
                SpannableStringBuilder sb = new SpannableStringBuilder(lastCallString+ci.lastCallTimeString);

                final ForegroundColorSpan fcs;
                // Missed calls are red, incoming blue, and every other type, such as outgoing,
                // green.
                if (ci.callType == CallLog.Calls.MISSED_TYPE) {
                    fcs = new ForegroundColorSpan(Color.RED);
                } else if (ci.callType == CallLog.Calls.INCOMING_TYPE) {
                    fcs = new ForegroundColorSpan(Color.BLUE);
                } else {
                    fcs = new ForegroundColorSpan(Color.GREEN);
                }
                final StyleSpan ssb=new StyleSpan(android.graphics.Typeface.BOLD);
                // Both spans cover the whole text, label and date alike.
                sb.setSpan(fcs, 0, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sb.setSpan(ssb, 0, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tvInfo.append(sb);
            }

        }
    }

    public void closeContactCardDialog() {
        // Only removes the card when showContactCardDialog has created it.
        if (cardView != null) {
            windowManager.removeView(cardView);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // paramsF refers to the same object as params, so the moves below change the card's stored
        // position.
        paramsF = params;
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                //remember the initial position.
                initialX = paramsF.x;
                initialY = paramsF.y;
                //get the touch location
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                // Returning false here and below leaves each event to the view's own touch
                // handling as well.
                return false;
            case MotionEvent.ACTION_UP:
                return false;
            case MotionEvent.ACTION_MOVE:
                //Calculate the X and Y coordinates of the view.
                paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                //check parent size so that the view doesn't go off-screen
                if(paramsF.x<0){
                    // Example: a card at x=10 dragged 150px left gives -140, which is clamped to
                    // 0; the right and bottom limits use the screen size read when the card was
                    // shown.
                    paramsF.x=0;
                }else if((paramsF.x+v.getWidth())>windowWidth){
                    paramsF.x=windowWidth-v.getWidth();
                }
                //Calculate the Y coordinate of the view.
                paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
                //check parent size so that the view doesn't go off-screen
                if(paramsF.y<0){
                    paramsF.y=0;
                }else if((paramsF.y+v.getHeight())>windowHeight){
                    paramsF.y=windowHeight-v.getHeight();
                }
                //Update the card
                windowManager.updateViewLayout(cardView, paramsF);
                return false;
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_logo:
                closeContactCardDialog();
                // Cleared so MainActivity no longer holds this closed card.
                MainActivity.contactCard=null;
                break;

            default:
                break;
        }
    }
}
