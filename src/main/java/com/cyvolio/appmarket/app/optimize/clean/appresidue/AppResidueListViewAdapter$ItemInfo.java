/*
 * One list row: its selection state, its residue info and a preformatted size label.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

public class AppResidueListViewAdapter$ItemInfo
{
    public boolean select;
    public AppResidueInfo appResidueInfo = null;
    public String residueDirSizeStr = null;
}
