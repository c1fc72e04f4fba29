/*
 * Builds the menu bar with Game, Settings and Help menus. Plain and radio items report to the
 * given ActionListener, and check boxes report to the given ItemListener. The listener tells items
 * apart only by their label text, so each label must match the text the handler tests. Each radio
 * item and check box takes its initial selection from the matching Global field, so the menu opens
 * in step with the current settings.
 */
package main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

//-----------------------------------------------------------------------------

public class MainMenu extends JMenuBar
{
	/**
	 * JMenuBar is Serializable, so a fixed version id is declared.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Selections are read from Global only here, once. A setting changed later by code rather than
	 * through a menu item is not reflected in the displayed selection.
	 */
	public MainMenu(ActionListener al, ItemListener il)
	{
		//-----------------------------------------------------------------------------
		// Game
		//-----------------------------------------------------------------------------

		JMenu menu = new JMenu("Game");
		menu.setMnemonic(KeyEvent.VK_A);
		menu.getAccessibleContext().setAccessibleDescription("Game settings.");
		add(menu);

		JMenuItem menuItem = new JMenuItem("Restart");
		// Accelerators use the Meta modifier and fire even while the menu is closed, for example
		// Meta+R for Restart.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.META_MASK));
		menuItem.getAccessibleContext().setAccessibleDescription("Restart this game.");
		menuItem.addActionListener(al);
		menu.add(menuItem);
		
		menu.addSeparator();
		
		menuItem = new JMenuItem("Play Out (Random)");
		menuItem.setMnemonic(KeyEvent.VK_R);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.META_MASK));
		menuItem.addActionListener(al);
		menu.add(menuItem);

		menuItem = new JMenuItem("Time Playouts");
		menuItem.setMnemonic(KeyEvent.VK_T);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.META_MASK));
		menuItem.addActionListener(al);
		menu.add(menuItem);
		
		menu.addSeparator();
		
		menuItem = new JMenuItem("Quit");
		menuItem.setMnemonic(KeyEvent.VK_Q);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.META_MASK));
		menuItem.addActionListener(al);
		menu.add(menuItem);

		//-----------------------------------------------------------------------------
		// Settings
		//-----------------------------------------------------------------------------

        menu = new JMenu("Settings");
        menu.setMnemonic(KeyEvent.VK_S);
        add(menu);
        
		JMenu submenuW = new JMenu("Choose Player");
		submenuW.setMnemonic(KeyEvent.VK_P);
		// A ButtonGroup allows one selected radio at a time. All four items start clear unless
		// Global.playerColour is 0, 1, 2 or 3.
		ButtonGroup group = new ButtonGroup();
        JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem("None");
        rbMenuItem.setSelected(Global.playerColour == 0);
        rbMenuItem.addActionListener(al);
        group.add(rbMenuItem);
        submenuW.add(rbMenuItem);
        rbMenuItem = new JRadioButtonMenuItem("Player 1");
        rbMenuItem.setSelected(Global.playerColour == 1);
        rbMenuItem.addActionListener(al);
        group.add(rbMenuItem);
        submenuW.add(rbMenuItem);
        rbMenuItem = new JRadioButtonMenuItem("Player 2");
        rbMenuItem.setSelected(Global.playerColour == 2);
        rbMenuItem.addActionListener(al);
        group.add(rbMenuItem);
        submenuW.add(rbMenuItem);
        rbMenuItem = new JRadioButtonMenuItem("Both");
        rbMenuItem.setSelected(Global.playerColour == 3);
        rbMenuItem.addActionListener(al);
        group.add(rbMenuItem);
        submenuW.add(rbMenuItem);
        
        menu.add(submenuW);

        menu.addSeparator();
        
		submenuW = new JMenu("Board");
		submenuW.setMnemonic(KeyEvent.VK_T);
		// A new group per submenu keeps the board-size choice independent of the player choice.
		// Reusing the previous group would make choosing Small deselect the chosen player.
		group = new ButtonGroup();
        rbMenuItem = new JRadioButtonMenuItem("Small");
        rbMenuItem.setSelected(Global.size == 0);
        rbMenuItem.addActionListener(al);
        group.add(rbMenuItem);
        submenuW.add(rbMenuItem);
        rbMenuItem = new JRadioButtonMenuItem("Large");
        rbMenuItem.setSelected(Global.size == 1);
        rbMenuItem.addActionListener(al);
        group.add(rbMenuItem);
        submenuW.add(rbMenuItem);
        
        menu.add(submenuW);

        menu.addSeparator();
        
        submenuW = new JMenu("Search Time");
		submenuW.setMnemonic(KeyEvent.VK_S);
		// Each label is matched to Global.searchTime by exact double comparison. A value outside
		// 1, 2, 4, 8, 16, 32 and 64, such as 3, leaves all seven items clear.
		group = new ButtonGroup();
        rbMenuItem = new JRadioButtonMenuItem("1s");
        rbMenuItem.setSelected(Global.searchTime == 1);
        rbMenuItem.addActionListener(al);
        group.add(rbMenuItem);
        submenuW.add(rbMenuItem);
        rbMenuItem = new JRadioButtonMenuItem("2s");
        rbMenuItem.setSelected(Global.searchTime == 2);
        rbMenuItem.addActionListener(al);
        group.add(rbMenuItem);
        submenuW.add(rbMenuItem);
        rbMenuItem = new JRadioButtonMenuItem("4s");
        rbMenuItem.setSelected(Global.searchTime == 4);
        rbMenuItem.addActionListener(al);
        group.add(rbMenuItem);
        submenuW.add(rbMenuItem);
        rbMenuItem = new JRadioButtonMenuItem("8s");
        rbMenuItem.setSelected(Global.searchTime == 8);
        rbMenuItem.addActionListener(al);
        group.add(rbMenuItem);
        submenuW.add(rbMenuItem);
        rbMenuItem = new JRadioButtonMenuItem("16s");
        rbMenuItem.setSelected(Global.searchTime == 16);
        rbMenuItem.addActionListener(al);
        group.add(rbMenuItem);
        submenuW.add(rbMenuItem);
        rbMenuItem = new JRadioButtonMenuItem("32s");
        rbMenuItem.setSelected(Global.searchTime == 32);
        rbMenuItem.addActionListener(al);
        group.add(rbMenuItem);
        submenuW.add(rbMenuItem);
        rbMenuItem = new JRadioButtonMenuItem("64s");
        rbMenuItem.setSelected(Global.searchTime == 64);
        rbMenuItem.addActionListener(al);
        group.add(rbMenuItem);
        submenuW.add(rbMenuItem);
        
        menu.add(submenuW);
        
        menu.addSeparator();
        
        // The ItemListener flips its Global flag on every change rather than reading isSelected.
        // The box and the flag therefore stay equal only because they start equal. setSelected
        // runs before addItemListener, so this initial selection fires no event that would flip
        // the flag.
        JCheckBoxMenuItem cbMenuItem = new JCheckBoxMenuItem("Show Legal Moves");
        cbMenuItem.setSelected(Global.showLegalMoves);
        cbMenuItem.addItemListener(il);
        menu.add(cbMenuItem);
       
        cbMenuItem = new JCheckBoxMenuItem("Show Last Move");
        cbMenuItem.setSelected(Global.showLastMove);
        cbMenuItem.addItemListener(il);
        menu.add(cbMenuItem);
       
        cbMenuItem = new JCheckBoxMenuItem("Show Move Order");
        cbMenuItem.setSelected(Global.showMoveOrder);
        cbMenuItem.addItemListener(il);
        menu.add(cbMenuItem);
       
        cbMenuItem = new JCheckBoxMenuItem("Show Working");
        cbMenuItem.setSelected(Global.showWorking);
        cbMenuItem.addItemListener(il);
        menu.add(cbMenuItem);
       
        cbMenuItem = new JCheckBoxMenuItem("Show Cell Indices");
        cbMenuItem.setSelected(Global.showCellIndices);
        cbMenuItem.addItemListener(il);
        menu.add(cbMenuItem);
        
        menu.addSeparator();
        
        // Reset to Default must stay in the Settings menu. Its handler walks the components of the
        // menu it sits in, descending into submenus, to find the items it resets.
        menuItem = new JMenuItem("Reset to Default", KeyEvent.VK_D);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.META_MASK));
        menuItem.addActionListener(al);
		menu.add(menuItem);
		
        menuItem = new JMenuItem("Refresh View", KeyEvent.VK_R);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.META_MASK));
        menuItem.addActionListener(al);
		menu.add(menuItem);
		
		//-----------------------------------------------------------------------------
		// Help
		//-----------------------------------------------------------------------------

		menu = new JMenu("Help");
		// The Help menu's mnemonic is H, and About also fires on Meta+A.
		menu.setMnemonic(KeyEvent.VK_H);
		menu.getAccessibleContext().setAccessibleDescription("Help items.");
		add(menu);
		
		menuItem = new JMenuItem("About", KeyEvent.VK_A);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.META_MASK));
		menuItem.addActionListener(al);
		menu.add(menuItem);
	}
}

//-----------------------------------------------------------------------------
