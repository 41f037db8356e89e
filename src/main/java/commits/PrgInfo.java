/*
 * Record that pairs a program screen with its PrgSecData, and keeps the CommitCTabsOnClose
 * instance that created it.
 */
package commits;

import screens.PrgSecScreen;

import treeData.PrgSecData;

/**
 * Tab info collected by CommitCTabsOnClose.
 *
 */
class PrgInfo
{
    final CommitCTabsOnClose owner;
    public PrgSecScreen prgScreen = null;
    public PrgSecData prgData = null;

    PrgInfo(CommitCTabsOnClose owner)
    {
	this.owner = owner;
    }
}
