/*
 * One uninstall-residue row from AppResidueDataBase; each field is filled from a query cursor by
 * column position, and residueDir is kept exactly as stored.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

public class AppResidueDataBase$Record
{
    final AppResidueDataBase dataBase;
    
    public AppResidueDataBase$Record(final AppResidueDataBase dataBase_)
    {
        dataBase = dataBase_;
    }

    public int id = 0;
    public String appPackageName = null;
    public String appName = null;
    public String versionName = null;
    public int versionCode = 0;
    public String residueDir = null;
}
