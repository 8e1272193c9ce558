/*
 * Holds a choice screen's title, subtitle, footer and owner, plus two sets of flags built from
 * integer codes: three option toggles and three slot flags. The constructor applies both code
 * arrays once, and either apply method can be called again later. Only the slot method starts from
 * a clean array on each call.
 */
package com.dordavia.sling.ui;

import com.dordavia.sling.util.UiUtils;

public class ChoiceConfig {
    /**
     * These are only starting values. A null or empty first-options array clears all three, while
     * codes like {1} set option one and leave option two at its default true without any SIM
     * check.
     */
    private boolean optionOneEnabled=false, optionTwoEnabled=true, optionThreeEnabled=false;
    private boolean[] optionSlots;
    private String title=null, subtitle=null, footerText=null;
    private OnScreenElementClickListener owner;

    public ChoiceConfig(OnScreenElementClickListener owner, String title, String subtitle, String footerText, int[] firstOptions, int[] slotOptions){
        this.owner = owner;
        this.title = title;
        this.subtitle = subtitle;
        this.footerText = footerText;
        applyFirstOptions(firstOptions);
        applySlotOptions(slotOptions);
    }

    public void applyFirstOptions(int[] options){
        if(options!= null && options.length>0) {
            for (int i = 0; i < options.length; i++) {
                switch (options[i]) {
                    case 1:
                        optionOneEnabled = true;
                        break;
                    case 2:
                        // Code 2 enables option two only when the SIM is ready and a phone is
                        // available, so it can end up false even when requested.
                        optionTwoEnabled = UiUtils.isSimReady() && UiUtils.isPhoneAvailable();
                        break;
                    case 3:
                        optionThreeEnabled = true;
                        break;
                }
            }
        }else{
            optionOneEnabled = false;
            optionTwoEnabled = false;
            optionThreeEnabled = false;
        }
    }

    public void applySlotOptions(int[] options){
        // A fresh array on every call means slots from an earlier call do not carry over. Codes
        // outside 0 to 2 are ignored, and a duplicate code just sets the same flag again.
        optionSlots = new boolean[]{false, false, false};
        if(options!= null && options.length>0) {
            for (int i = 0; i < options.length; i++) {
                switch (options[i]) {
                    case 0:
                        optionSlots[0] = true;
                        break;
                    case 1:
                        optionSlots[1] = true;
                        break;
                    case 2:
                        optionSlots[2] = true;
                        break;
                }
            }
        }else{
            optionSlots[0]=false;
            optionSlots[1]=false;
            optionSlots[2]=false;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getFooterText() {
        return footerText;
    }

    public OnScreenElementClickListener getOwner() {
        return owner;
    }

}
