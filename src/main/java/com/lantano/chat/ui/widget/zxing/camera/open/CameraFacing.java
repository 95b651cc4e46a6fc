/*
 * Lists the two camera directions, back and front.
 */
package com.lantano.chat.ui.widget.zxing.camera.open;

public enum CameraFacing {

  BACK,
  FRONT

}
