/*
 * Wraps a list of ShareBean in the single public field Share.
 */
package com.zenvilix.bean;

import java.util.ArrayList;

public class ShareBeans {
 public ArrayList<ShareBean> Share;
}
