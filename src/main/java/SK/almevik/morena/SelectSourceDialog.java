package SK.almevik.morena;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.border.BevelBorder;

/**
 * A class allowing an application to present a graphical user interface for source selection.
 */
public class SelectSourceDialog extends JDialog implements MorenaConstants {
    /**
     * The list is built from the same sources array, so a selected list index is also an index
     * into sources.
     */
    private JList list;
    private JButton ok;
    private JButton cancel;

    private MorenaSource[] sources = null;
    private MorenaSource result = null;

    private class OkListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            int index = list.getSelectedIndex();
            // nothing selected yet: keep the dialog open
            if (index < 0) {
                return;
            }
            result = sources[index];
            dispose();
        }
    }

    private class CancelListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            dispose();
        }
    }

    private SelectSourceDialog(Frame owner, String title, MorenaSource[] sources, MorenaSource current) {
        // Modal: show() at the end of the constructor blocks until the dialog is disposed, so
        // selectSource reads result only afterwards.
        super(owner, title, true);

        setResizable(false);
        this.sources = sources;

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        Container contentPane = getContentPane();
        setBounds(100, 100, 320, 245);
        // With a null layout every component sits where its fixed setBounds call puts it, which is
        // why the dialog is not resizable.
        contentPane.setLayout(null);
        contentPane.add(list = new JList(sources));
        contentPane.add(ok = new JButton(MORENA_MESSAGES.getString("OK")));
        contentPane.add(cancel = new JButton(MORENA_MESSAGES.getString("CANCEL")));
        list.setBounds(10, 10, 200, 200);
        list.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        if (null != current) {
            for (int loop = 0; loop < sources.length; loop++) {
                // Matched by identity, not equals; if current is absent from sources, nothing is
                // preselected.
                if (current == sources[loop]) {
                    list.setSelectedIndex(loop);
                    break;
                }
            } // for
        }
        ok.setBounds(223, 10, 80, 26);
        ok.addActionListener(new OkListener());

        cancel.setBounds(223, 40, 80, 26);
        cancel.addActionListener(new CancelListener());

        show();
    }

    /**
     * Shows the dialog allowing the user to select the image
     * source (namely: scanner).
     *
	 * @param owner the parent frame.
     * @param title the title of the GUI window.
     * @param sources a selection of eligible sources obtained from a
	 *			  <i>SourceManager</i>.
     * @param current the currently preferred image source - if <b>null</b>, nothing
     *				  is preselected.
	 * @return the source which was eventually selected by the user.
     */
    public static MorenaSource selectSource(Frame owner,
											String title,
											MorenaSource[] sources,
											MorenaSource current) {
        SelectSourceDialog dialog = new SelectSourceDialog(owner, title, sources, current);
        // Null when the dialog was cancelled or closed without confirming a selection.
        return dialog.result;
    }
}
