/*
 * Lombok data holder for splash screen settings: an image URL, an animation value and two float
 * durations, all readable and writable.
 */
package kr.nortavo.thebodyshop.api.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SplashModel {
    private String imgUrl;
    private String showAnim;
    private float showDuration;
    private float dismissDuration;

    /**
     * Sets only the animation and the two durations, so imgUrl stays null until its setter is
     * called.
     */
    public SplashModel(String showAnim, float showDuration, float dismissDuration){
        this.showAnim = showAnim;
        this.showDuration = showDuration;
        this.dismissDuration = dismissDuration;
    }
}
