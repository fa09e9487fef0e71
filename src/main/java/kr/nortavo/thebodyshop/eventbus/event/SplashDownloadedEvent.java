/*
 * Event flagging whether the splash image is ready; the no-arg constructor leaves it false.
 */
package kr.nortavo.thebodyshop.eventbus.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SplashDownloadedEvent {
    public boolean isReadySplashImage = false;
}
