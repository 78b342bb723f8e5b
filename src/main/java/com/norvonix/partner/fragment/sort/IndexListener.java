/*
 * Receives an index when it changes and when it is selected.
 */
package com.norvonix.partner.fragment.sort;

public interface IndexListener {
    void onIndexChanged(int index);
    void onIndexSelected(int index);
}
