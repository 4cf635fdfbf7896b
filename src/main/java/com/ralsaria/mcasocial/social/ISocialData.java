/*
 * Declares getter and setter pairs for one holder of social state: several integer stats, a
 * personality string, times and use counts stored per action key string, and spam, lockout, letter
 * and interface values. How these are stored and saved is left to implementations.
 */
package com.ralsaria.mcasocial.social;

public interface ISocialData
{
    int getAffinity();
    void setAffinity(int value);

    int getRomance();
    void setRomance(int value);

    int getTrust();
    void setTrust(int value);

    int getReputation();
    void setReputation(int value);

    String getPersonality();
    void setPersonality(String value);

    long getLastActionTime(String action);
    void setLastActionTime(String action, long value);

    int getSpamCount();
    void setSpamCount(int value);

    long getLockoutTime();
    void setLockoutTime(long value);

    int getActionUseCount(String action);
    void setActionUseCount(String action, int value);

    boolean hasUnlockedLetter();
    void setHasUnlockedLetter(boolean value);

    int getSelectedInterfaceId();
    void setSelectedInterfaceId(int value);
}
