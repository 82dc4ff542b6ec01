/*
 * Provides a panel with three 0–255 Scales for red, green and blue, each paired with a label in a
 * two-column grid, plus a "Linked" check box. While the box is checked, which is the default,
 * moving any scale sets the other two to the same value, so the chooser yields a grey. When the
 * box is unchecked, each channel moves on its own. getRGB reads the scales into an RGB, and setRGB
 * writes them from an int array in red, green, blue order.
 */
package test.thresholder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

/**
 * Composite with red, green and blue scales that can be linked together.
 */
public class RGBChooser extends Composite {
    
    /**
     * Index 0 is red, 1 is green and 2 is blue; getRGB and setRGB both rely on this order.
     */
    Scale[] scale = new Scale[3];
    
    Button linked;

	public RGBChooser(Composite parent, int style) {
		super(parent, style);
        
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        setLayout(gridLayout);
        
        
        linked = new Button(this, SWT.CHECK);
        linked.setSelection(true);
        linked.setText("Linked");
        
        
        // Fills the second grid column next to the check box, so each label and scale pair starts
        // on its own row.
        Label emptyLabel = new Label(this, SWT.NONE);
        emptyLabel.setText("");
        
        Label redLabel = new Label(this, SWT.NONE);
        redLabel.setText("Red");
        Composite redComposite = new Composite(this, SWT.NONE);
        redComposite.setLayoutData(new GridData());
        redComposite.setLayout(new GridLayout());
        scale[0] = new Scale(redComposite, SWT.NONE);
        
        Label greenLabel = new Label(this, SWT.NONE);
        greenLabel.setText("Green");
        Composite greenComposite = new Composite(this, SWT.NONE);
        greenComposite.setLayoutData(new GridData());
        greenComposite.setLayout(new GridLayout());
        scale[1] = new Scale(greenComposite, SWT.NONE);
        
        Label blueLabel = new Label(this, SWT.NONE);
        blueLabel.setText("Blue");
        Composite blueComposite = new Composite(this, SWT.NONE);
        blueComposite.setLayoutData(new GridData());
        blueComposite.setLayout(new GridLayout());
        scale[2] = new Scale(blueComposite, SWT.NONE);
        
        scale[2].setToolTipText("Blue");
        
        // The maximum of 255 matches the RGB channel range, and a page step moves the value by 32.
        for(int i=0; i<3; i++) {
            scale[i].setMaximum(255);
            scale[i].setPageIncrement(32);
        }
        

        for(int i=0; i<3; i++) {
            scale[i].addSelectionListener(new LinkListener());
        }
        

	}
	
	public RGB getRGB() {
        return new RGB(
            scale[0].getSelection(),
            scale[1].getSelection(),
            scale[2].getSelection()); 
	}
    
    /**
     * val needs at least three entries, and any entries after the third are ignored.
     */
    public void setRGB(int[] val) {
        for(int i=0; i<3; i++) {
            scale[i].setSelection(val[i]);
        }        
    }
	
	public void dispose() {
		super.dispose();
	}
	
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
    
    class LinkListener implements SelectionListener {

        /* (non-Javadoc)
         * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetSelected(SelectionEvent e) {
            
            if(!linked.getSelection()) return;
            
            // Copies the moved scale's value to all three scales; for example, dragging green to
            // 120 sets red, green and blue to 120.
            int val = ((Scale)e.widget).getSelection();
            
            for(int i=0; i<3; i++) {
                scale[i].setSelection(val);
            }
            
        }

        /* (non-Javadoc)
         * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        
    }
}
