/*
 * What ContactViewInteractionHub needs from its host: list refresh, item lookup, view lookup and a
 * Context.
 */
package com.zenlalio.coolshare.contactexplorer;

import android.content.Context;
import android.view.View;

public interface IContactInteractionListener {
    boolean onRefreshContactList();
    ContactInfo getContactItem(int pos);
    View getViewById(int id);
    Context getContext();
}
