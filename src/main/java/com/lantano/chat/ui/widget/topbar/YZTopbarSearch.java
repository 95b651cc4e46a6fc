/*
 * Declares a class with no members, so it holds no state or behavior.
 */
package com.lantano.chat.ui.widget.topbar;

public class YZTopbarSearch  {

}
