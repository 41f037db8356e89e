/*
 * A NodeFactory subclass for search results whose four link-adding overrides only log and return,
 * so nodes built through it get no directory or file links from this class. Each constructor
 * passes its arguments to the matching NodeFactory constructor and then gives the instance its own
 * WildCardFilter. createNew builds a new instance through the four-argument constructor, so the
 * base factory can make further factories of the same kind. A SearchResultComp can be attached
 * with setSearchResultComp and read back with getSearchResultComp.
 */
package panels;

import java.io.File;
import java.util.ArrayList;

import mainShell.NodeFactory;
import mainShell.NodeLimitException;

import miraTro.Tree;

import run.WildCardFilter;

import pelmeLor.Logger;

import treeData.FolderData;
import treeData.TreeData;

public class SearchNodeFactory extends NodeFactory {
	public SearchNodeFactory() {
		super();
		_wildCard = new WildCardFilter();
	}

	public SearchNodeFactory( Tree< TreeData > dataTree_ ) {
		super( dataTree_ );
		_wildCard = new WildCardFilter();
	}

	public SearchNodeFactory( org.eclipse.swt.widgets.Tree tree_, Tree< TreeData > dataTree_, File nodePath_, int level ) {
		super( tree_, dataTree_, nodePath_ , level );
		_wildCard = new WildCardFilter();
	}

	/********************************************************************
	 * @see mainShell.NodeFactory#createNew(java.lang.Object, org.eclipse.swt.widgets.Tree, miraTro.Tree, java.io.File, int)
	 */
	@Override
	public SearchNodeFactory createNew( Object obj, org.eclipse.swt.widgets.Tree tree_, Tree< TreeData > dataTree_, File nodePath_, int level ) {

		String prefixStr = "SearchNodeFactory::createNew:: ";

		// The obj argument is ignored; the new factory is built only from the tree, data tree,
		// path and level.
		SearchNodeFactory theObj = new SearchNodeFactory( tree_, dataTree_, nodePath_ , level );

		return theObj;
	}

	@Override
	public void addDirLinks(  FolderData parentData, ArrayList< TreeData > linkDataList, ArrayList< TreeData > treeDataList ) throws NodeLimitException {

		// All four addDirLinks and addFileLinks overrides have this shape. They write ENTER and
		// "disabled; EXIT" through the inherited getOutLog() and never call super, so the base
		// class link logic does not run for this factory and nothing here throws
		// NodeLimitException.
		String prefixStr = "SearchNodeFactory::addDirLinks(3):: ";

		getOutLog().println(
			 prefixStr +
			 "ENTER" );

		getOutLog().println(
			 prefixStr +
			 "disabled; EXIT" );
	}

	@Override
	public void addDirLinks(  FolderData parentData, ArrayList< TreeData > linkDataList, ArrayList< TreeData > treeDataList, boolean findLoc ) throws NodeLimitException {

		String prefixStr = "SearchNodeFactory::addDirLinks(4):: ";

		getOutLog().println(
			 prefixStr +
			 "ENTER" );

		getOutLog().println(
			 prefixStr +
			 "disabled; EXIT" );
	}

	@Override
	public void addFileLinks( FolderData parentData, ArrayList< TreeData > linkDataList, ArrayList< TreeData > treeDataList ) throws NodeLimitException {

		String prefixStr = "SearchNodeFactory::addFileLinks(3):: ";

		getOutLog().println(
			 prefixStr +
			 "ENTER" );

		getOutLog().println(
			 prefixStr +
			 "disabled; EXIT" );
	}

	@Override
	public void addFileLinks( FolderData parentData, ArrayList< TreeData > linkDataList, ArrayList< TreeData > treeDataList, boolean findLoc ) throws NodeLimitException {

		String prefixStr = "SearchNodeFactory::addFileLinks(4):: ";

		getOutLog().println(
			 prefixStr +
			 "ENTER" );

		getOutLog().println(
			 prefixStr +
			 "disabled; EXIT" );
	}

	public void setSearchResultComp( SearchResultComp obj ) {
		_srComp = obj;
	}

	public SearchResultComp getSearchResultComp() {
		return _srComp;
	}

	private static final String _classStr = "SearchNodeFactory";

	private WildCardFilter _wildCard;

	private SearchResultComp _srComp;

	/**
	 * Both loggers are tagged with the class name. The error logger appends "(Error)" and prints
	 * at the maximum level, while this one prints at the minimum level.
	 */
	private Logger _outLog = new Logger(
		 true, // enableLogging
		 Logger.MIN_LOG_LEVEL, // printLevel
		 _classStr );

	private Logger _errLog = new Logger(
		 true, // enableLogging
		 Logger.MAX_LOG_LEVEL, // printLevel
		 _classStr + "(Error)" );

} // END class SearchNodeFactory
