/*
 * Declares SearchMatch, an AppInfo subclass that adds no members.
 */
package com.cyvolio.appmarket.app.search;

import com.cyvolio.appmarket.classify.model.AppInfo;

public class SearchMatch  extends AppInfo{
}
