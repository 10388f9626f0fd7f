/*
 * Animates a two-threshold comparator driven by a sine wave. It draws the input and the saturated
 * output against time on the left screen, and the output against the input on the right, all into
 * an offscreen image. A background thread advances the sample index ind and asks for a repaint;
 * update then redraws the background, curves, sliders and schematic and copies the image to the
 * screen. Dragging the four sliders sets the amplitude, reference, saturation level and R2, and
 * each repaint recomputes the thresholds and curves from them.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

public class comp2ni extends Applet implements Runnable
{
    /**
     * Xo and Xoo are the centres of the time and XY screens, both with their horizontal axis at
     * Yo; each screen is 250 by 200 pixels.
     */
    int width = 600, height = 400, Xo=160, Xoo=440, Yo=120;
    /**
     * Voltages are held in pixels at 5 px per volt, matching the 25-px grid squares and the 5
     * V/div label, so Vm = 75 is 15 V; R1 and R2 are in kilohms.
     */
    int Vm = 75, R1 = 10, R2 = 20, Vref=10, Vsat=75;
    double i0, Vbp, Vbm;
    int i, index, ib1, sX, sY;
    /**
     * choix holds the row of the slider being dragged; 10 matches no row, so a drag then changes
     * nothing.
     */
    int choix = 10;
	/**
	 * Each row is a slider: left x, top y, and knob offset 0..160 from x. Rows 0 to 3 drive Vm,
	 * Vref, Vsat and R2 in mouseDragged.
	 */
	int Xcur[][] = {{Xo - 135, Yo + 160, 160},
		            {Xo + 50, Yo + 160, 113},
					{Xo - 135, Yo + 205, 160},
					{Xo + 50, Yo + 205, 40}};
	
	
    int per=250;
	/**
	 * One sample per pixel column: per + 1 points cover one full sine period across the 250-px
	 * screen, x holding the input and y the output.
	 */
	double x[] = new double [251];
	double y[] = new double [251];
	int ind;
    double pi = Math.PI;
	int no;

    Color
        ecrCol = new Color(13, 110, 207),
        bleu = new Color(10, 73, 136),
        marr = new Color(203, 85, 14),
        noir = new Color(39, 39, 39),
        vert = new Color(0, 200, 0),
        violet = new Color(128, 0, 128),
        BG = new Color(241, 237, 230),
        vert2 = new Color(127, 240, 127),
        orange2 = new Color(230, 226, 177);

    Color Xcr[] = {vert, Color.gray, Color.orange, Color.gray};
    Color Xcr2[]= {vert2,Color.lightGray, orange2,Color.lightGray};
	
    Image schema;
    Image ima, curseur;
    Font fSS, fSS1;
    Graphics g, h;
    Button chx0;
    Button chx;
    volatile Thread thr=null;
    boolean anim=true, ch0=false;
    FontMetrics fm;
	
    public void init (){
        width = getSize().width;
        height = getSize().height;
		curseur = getImage(getCodeBase(), "curs14.gif");
        fSS = new Font("Arial", Font.PLAIN, 12);
        fSS1 = new Font("Arial", Font.BOLD, 12);
        g = this.getGraphics();
        // All drawing goes to h, the graphics of this offscreen image, which update copies to the
        // screen in one call.
        ima = createImage(width,height);
        h = ima.getGraphics();
        schema = getImage(getCodeBase(), "sch_comp2ni.gif");
        // A null layout lets add_comp place the buttons at absolute bounds.
        setLayout (null);
    }
		
    public void start () {
        if (thr == null){
            // stop ends the thread, so each start makes a new one; it also repaints while paused.
            thr = new Thread (this);
            thr.start ();
        }
        chx0 = new Button("Autre présentation");
        chx0.setForeground(marr);
        add_comp(chx0, Color.lightGray, Xo - 135, Yo + 230, 160, 17);
        BListener blistener = new BListener ();
        chx0.addActionListener(blistener);

        chx = new Button("Pause / Animation");
        chx.setForeground(marr);
        add_comp(chx, Color.lightGray, Xo + 50, Yo + 230, 160, 17);
        chx.addActionListener(blistener);

        addMouseListener (new MHandler());
        addMouseMotionListener (new MMHandler());
    }

    public void stop (){
        // Removing the buttons and listeners here pairs with start adding new ones, so a restart
        // does not stack duplicates.
        removeAll();
        for (MouseListener l : getMouseListeners()) removeMouseListener(l);
        for (MouseMotionListener l : getMouseMotionListeners()) removeMouseMotionListener(l);
        // Clearing the reference ends the loop in run.
        if (thr != null) thr = null;
    }
		
    public void run(){
        while(thr == Thread.currentThread()){
            if (anim){
			    // Steps of 2 keep ind even, so it runs through 0..250; it is written once, so painting
			    // never reads an index past the 251-element arrays.
			    ind = ind + 2 > per ? 0 : ind + 2;
			}
            repaint();
            try { Thread.sleep(50); } catch (InterruptedException e){}
        }
    }
	
	void courbes(){
	    calculs();
		// With ch0 set, the curves grow only up to the animated sample; otherwise the whole period
		// is drawn and only the dots move.
		index = ch0?ind:per;
		h.setColor(vert);
		trace1();
		h.setColor(Color.orange);
		trace2();
		h.setColor(marr);
		// Thresholds appear as dashed horizontal levels on the time screen and as dots on the XY
		// axis.
		pointill(Xo - 125, (int)(Yo - Vbp), Xo + 125, (int)(Yo - Vbp), 8, marr, true);
		h.fillOval ((int)(Xoo + Vbp-4), Yo-4, 8, 8);
		h.setColor(noir);
		pointill(Xo - 125, (int)(Yo - Vbm), Xo + 125, (int)(Yo - Vbm), 8, noir, true);
		h.fillOval ((int)(Xoo + Vbm-4), Yo-4, 8, 8);
	}

	void calculs(){
       // The operands are ints, so each quotient is truncated before it becomes a double: R1 = 10,
       // Vsat = 75, R2 = 20 and Vref = 10 give c1 = 37, c2 = 15, Vbp = 52 and Vbm = -22.
       double c1 = R1*Vsat/R2;
	   double c2 = (R1 + R2)*Vref/R2;
	   			
	   Vbp = c1 + c2;
	   Vbm = - c1 + c2;

       for (i = 0; i<= per; i++){
		   double vy = Vm*Math.sin(2*pi*i/per);		   
		   x[i] = vy;
		   // If the sine never reaches the upper threshold the output stays at -Vsat; if it never
		   // falls to the lower one it stays at +Vsat.
		   if (Vbp >= Vm) y[i] = -Vsat;
		   else if (Vbm <= -Vm) y[i] = Vsat;
		   else{
		        // Sample 63 is just past the peak at 62.5 and 187 just past the trough at 187.5.
		        // While rising, the output goes high above Vbp; while falling, it stays high until
		        // it reaches Vbm. With Vm = 75, Vbp = 52 and Vbm = -22 it goes high at i = 31 and
		        // low at i = 137.
		        if (i < 63 && vy > Vbp ||
					i >= 63 && vy > Vbm && i < 188 ||
					i >= 187 && vy > Vbp)
				   y[i] = Vsat;
				else y[i] = - Vsat; 	                                  
		   }
	   }
	}
	
	void trace1(){
	    // Each loop reads x[i+1], so index may be at most per; the time trace steps one pixel per
	    // sample, while the XY trace lays the input along the horizontal axis at height Yo.
	    for (i = 0; i < index; i++) traitEpais(Xo - 125 + i, (int)(Yo - x[i]), Xo - 125 + (i+1), (int)(Yo - x[i+1]));
		for (i = 0; i < index; i++) traitEpais((int)(Xoo + x[i]), Yo, (int)(Xoo + x[i+1]), Yo);
		h.fillOval ((int)(Xoo + x[ind]-4), Yo-4, 8, 8);				//curseur sur courbe
		h.fillOval (Xo - 125 + ind-4, (int)(Yo - x[ind])-4, 8, 8);	//curseur sur courbe
	}
	
	void trace2(){
	    for (i = 0; i < index; i++){
		    // At a switch the segment is drawn vertically at the new sample instead of sloping,
		    // giving a square edge; on the XY screen that becomes a vertical jump at the switching
		    // input, which traces the hysteresis loop.
		    if (y[i] != y[i+1]) 
			    traitEpais(Xo - 125 + (i+1), (int)(Yo - y[i]), Xo - 125 + (i+1), (int)(Yo - y[i+1]));
			else traitEpais(Xo - 125 + i, (int)(Yo - y[i]), Xo - 125 + (i+1), (int)(Yo - y[i+1]));
		 }
	    for (i = 0; i < index; i++) {
		    if (y[i] != y[i+1]) 
			    traitEpais((int)(Xoo + x[i+1]), (int)(Yo - y[i]),(int)(Xoo + x[i+1]), (int)(Yo - y[i+1]));
			else traitEpais((int)(Xoo + x[i]), (int)(Yo - y[i]), (int)(Xoo + x[i+1]), (int)(Yo - y[i+1]));
		 }
		h.fillOval ((int)(Xoo + x[ind]-4), (int)(Yo - y[ind])-4, 8, 8);				//curseur sur courbe
		h.fillOval (Xo - 125 + ind-4, (int)(Yo - y[ind])-4, 8, 8);	//curseur sur courbe
	}
		
	void add_comp (Component component, Color color, int x, int y, int w, int h) {
		component.setBounds(x, y, w, h);
		component.setFont(fSS);
		component.setBackground(color);
		add(component);
	}

    void pointill(int xi, int yi, int xf, int yf, int dp, Color col, boolean Epais){
        int n;
		double dx, dy, k;
		dx = xf-xi;
		dy = yf-yi;
		k = Math.sqrt(dx*dx + dy*dy);
        // n counts the dp-long pieces along the line and only the even pieces are drawn, giving
        // dashes and gaps of about dp pixels; a line shorter than dp gives n = 0, draws nothing
        // and never divides by n.
        n = (int)(k/dp);
        h.setColor(col);
        for (int i = 0; i < n; i+=2){
		   if (!Epais) h.drawLine((int)(xi + i*dx/n), (int)(yi + i*dy/n),(int)(xi + (i+1)*dx/n), (int)(yi + (i+1)*dy/n));
		   else traitEpais((int)(xi + i*dx/n), (int)(yi + i*dy/n),(int)(xi + (i+1)*dx/n), (int)(yi + (i+1)*dy/n));
		}
	}

    String arrondi(double d, int p){
	    int valeur, nbChiffres;
		String s, s1, s2;
		// Formats d with p decimals and a comma. arrondi(15.0, 1) scales to 150, splits it into
		// "15" and "0" and returns "15,0"; for 0.4 the integer part is empty and becomes "0",
		// giving "0,4". The sign comes from d, since valeur is absolute.
		valeur = Math.abs((int)Math.round(d * Math.pow(10, p)));
		s1 = "" + valeur;
		nbChiffres = s1.length(); 
		s = s1.substring(0, nbChiffres - p);
        if (nbChiffres - p == 0) s = "0";
		s2 = s1.substring(nbChiffres - p, nbChiffres);
		if (d >= 0.) s += ("," + s2);
	    if (d < 0.) s = "-" + s + "," + s2;
		return s;
	}

	void fond(){
        h.setColor(bleu);
        h.fillRect(0, 0, width, height);
		h.setColor(BG);
        h.fillRect(2, 2, width-4, height-4);
		
    	h.setColor(ecrCol);
		h.fillRect(Xo - 125, Yo - 100, 250, 200);
		h.setColor(noir);
		h.drawRect(Xo - 129, Yo - 104, 258, 208);
		h.drawLine(Xo - 125, Yo, Xo + 125, Yo);
		h.drawLine(Xo, Yo - 100, Xo, Yo + 100);
		// Dotted grid every 25 px: three lines each side of the horizontal axis and four each side
		// of the vertical one, skipping the axes, which are drawn solid.
		for (i = -3; i <=3; i++) if (i != 0) pointill(Xo - 125, Yo + 25*i, Xo + 125, Yo + 25*i, 5, noir, false);
		for (i = -4; i <=4; i++) if (i != 0) pointill(Xo - 25*i, Yo - 100, Xo - 25*i, Yo + 100, 5, noir, false);

    	h.setColor(ecrCol);
		h.fillRect(Xoo - 125, Yo - 100, 250, 200);
		h.setColor(noir);
		h.drawRect(Xoo - 129, Yo - 104, 258, 208);
		h.drawLine(Xoo - 125, Yo, Xoo + 125, Yo);
		h.drawLine(Xoo, Yo - 100, Xoo, Yo + 100);
		for (i = -3; i <=3; i++) if (i != 0) pointill(Xoo - 125, Yo + 25*i, Xoo + 125, Yo + 25*i, 5, noir, false);
		for (i = -4; i <=4; i++) if (i != 0) pointill(Xoo - 25*i, Yo - 100, Xoo - 25*i, Yo + 100, 5, noir, false);

        h.setColor(Color.white);
        h.drawString("Vb+", Xo + 70, (int)(Yo - Vbp + 15));
        h.drawString("Vb+", (int)(Xoo + Vbp + 10), Yo +15);
        h.drawString("Vb-", Xo + 95, (int)(Yo - Vbm + 15));
        h.drawString("Vb-", (int)(Xoo + Vbm + 10), Yo +15);
		h.setColor(Color.red);

		h.setFont(fSS);
		h.setColor(vert);
		h.setColor(Color.orange);
		h.setColor(marr);
		h.drawString("ue", 396, 330);
		h.drawString("Vref", 450, 366);
		h.drawString("us", 565, Yo +230);

		h.setColor(noir);
	    h.setFont(fSS);
 		h.setFont(fSS);
		// Dividing the pixel values by 5 converts them to volts for the labels.
		h.drawString("Amplitude de ue : " + arrondi(Vm/5d, 1) + " V", 40, Yo + 145);
		h.drawString("Valeur de Vref : " + arrondi(Vref/5d, 1) + " V", 220, Yo + 145);
		h.drawString("Valeur de Vsat : " + arrondi(Vsat/5d, 1) + " V", 40, Yo + 190);
		h.drawString("Valeur de R2 : " + R2 + " kΩ", 220, Yo + 190);
		h.drawString("Sensibilités pour ue et us : 5 V/div  -  R1 = 10 kΩ", 60, Yo + 270);

	h.setColor(marr);
        h.setFont(fSS1);
		fm = getFontMetrics(fSS1);
	    h.setColor(marr);
		String texte1 = "Fonctionnement en base de temps", texte2 = "Fonctionnement en XY";
        // Centres each title within the 250-px width of its screen.
        int xloc1 = (250-fm.stringWidth(texte1))/2;
		int xloc2 = (250-fm.stringWidth(texte2))/2;
		h.drawString(texte1, Xo - 125 + xloc1, Yo + 125);
		h.drawString(texte2, Xoo - 125 + xloc2, Yo + 125);

	}
  
	public void curseurs(){ // dessin des curseurs
		Color cl, cl2;
		for(int i = 0; i<4; i++){
			cl = Xcr[i];
			cl2= Xcr2[i];
			// Every slider is 160 px long and 5 px high; Xcur[i][2] gives the filled width and the
			// knob position.
			curseur1(h, Xcur[i][0],Xcur[i][1], 160, 5, Xcur[i][2], cl, cl2, 0);
		}
    }

	public void traitEpais(int x1, int y1, int x2, int y2){
	    h.drawLine(x1,y1,x2,y2);
		// Draws the line a second time one pixel across its main direction, down for mostly
		// horizontal lines and right for mostly vertical ones, making it two pixels thick.
		if(Math.abs(x2-x1) > Math.abs(y2-y1)) h.drawLine(x1,y1+1,x2,y2+1);
		else h.drawLine(x1+1,y1,x2+1,y2);
	}
	
    public void vecteur(int x1, int y1, int x2, int y2, boolean Epais) {
	    if (x2 == 0 || y2 == 0) return;
		// dy is y1 - y2 because screen y grows downward; each arrowhead side is 10 px long at 0.3
		// rad either side of the shaft, and a vector shorter than 8 px in both directions gets no
		// head.
		double ouverture = 0.3, longueur = 10., dx = x2 - x1, dy = y1 - y2;
		if (Epais) traitEpais(x1, y1, x2, y2);
		else h.drawLine(x1,y1,x2,y2);
		double angle = Math.atan2(dy, dx);
		if (Math.abs(x2-x1) < 8 && Math.abs(y2-y1) < 8) return;
		x1 = (int)(x2 - longueur*Math.cos(angle + ouverture) +.5D);
		y1 = (int)(y2 + longueur*Math.sin(angle + ouverture) +.5D);
		if (Epais) traitEpais(x1,y1,x2,y2);
		else h.drawLine(x1,y1,x2,y2);
		x1 = (int)(x2 - longueur*Math.cos(angle - ouverture) +.5D);
		y1 = (int)(y2 + longueur*Math.sin(angle - ouverture) +.5D);
		if (Epais) traitEpais(x1,y1,x2,y2);
		else h.drawLine(x1,y1,x2,y2);
	}

    class BListener implements ActionListener{
        public void actionPerformed(ActionEvent ae){
		    // The first button switches between full curves and curves that grow with the
		    // animation; the second pauses or resumes the advance of ind in run.
		    if(ae.getSource() == chx0) ch0 = !ch0;
		    if(ae.getSource() == chx) anim = !anim;
        }
    }

    class MHandler extends MouseAdapter {
        public void mousePressed (MouseEvent e) {
            sX = e.getX ();
            sY = e.getY ();
            // Each knob's hit box is 12 by 14 px around its position and the first match wins; a
            // press anywhere else in the top 230 px, over the screens, toggles the animation.
            if (select_X(Xcur[0][0] + Xcur[0][2]-6, Xcur[0][1] - 3, 12, 14)) choix = 0;
            else if (select_X(Xcur[1][0] + Xcur[1][2]-6, Xcur[1][1] - 3, 12, 14)) choix = 1;
            else if (select_X(Xcur[2][0] + Xcur[2][2]-6, Xcur[2][1] - 3, 12, 14)) choix = 2;
            else if (select_X(Xcur[3][0] + Xcur[3][2]-6, Xcur[3][1] - 3, 12, 14)) choix = 3;
            else if (select_X(0, 0, 600, 230)) anim = !anim;
        	repaint();
        }

        public void mouseReleased (MouseEvent e) {
		    choix = 10;
		    repaint();
        }
    }
	
    class MMHandler extends MouseMotionAdapter {
        public void mouseDragged (MouseEvent e) {
		    sX = e.getX();
			sY = e.getY();
            for (i = 0; i < 4; i++){
		        if (choix == i) {
				     // The knob offset follows the pointer, clamped to the 0..160 track.
				     Xcur[i][2] = sX - Xcur[i][0];
					 if (Xcur[i][2] <  0) Xcur[i][2] = 0;
		             if (Xcur[i][2] > 160) Xcur[i][2] = 160;
				}
            }
			// The R2 slider cannot go below 20, which keeps R2 at 10 or more, so calculs never
			// divides by zero.
			if (Xcur[3][2] < 20) Xcur[3][2] = 20;
			// Maps offsets 0..160 with int division: Vm 10..75 px, Vref -24..24 px, Vsat 25..75 px
			// and R2 10..80; for example, offset 113 gives Vref = -24 + 5424/160 = -24 + 33 = 9.
			Vm = 10 + 65*Xcur[0][2]/160;
			Vref = -24 + 48*Xcur[1][2]/160;
			Vsat = 25 + 50*Xcur[2][2]/160;
			R2 = Xcur[3][2]/2;
            repaint();
        }
    }

    public boolean select_X(int x,int y, int w, int h){
        Rectangle rR = new Rectangle( x, y, w, h);
        // Tests the last pressed or dragged point against the rectangle.
        return(rR.contains( sX, sY ));
    }

	public void curseur1(Graphics h, int xx, int yy, int lx, int ly, int curs, Color col, Color col2, int rempl){
		h.setColor(Color.lightGray);
		// Draws a grey track over the full length lx, then a light fill and a darker line up to
		// the knob offset curs; when rempl is not 0 the line starts from the middle instead.
		traitEpais(xx+2, yy+2, xx+lx, yy+2);
		h.setColor(col2); 
		h.fillRect(xx+2, yy, curs, ly);
		h.setColor(col);
		if (rempl == 0) traitEpais(xx+2, yy+4, xx+curs, yy+4);
		else traitEpais(xx+lx/2, yy+4, xx+curs, yy+4);  // remplissage
		h.setColor(Color.darkGray);
		h.drawRoundRect(xx,yy,lx,ly,2,2);
		int lc = 10, hc0 = 8, hc = 11, dc = lc/2, dhc = 3;
		// From here xx is the knob position, so xx - curs is the track start again for the three
		// ticks at the start, middle and end.
		int curX[] = new int[5], curY[] = new int[5]; xx += curs;
		// The five points make a knob 10 px wide whose tip points down to yy + 8.
		curX[0] = xx - dc; curX[1] = xx + dc; curX[2] = xx + dc; curX[3] = xx; curX[4] = xx - dc; 
		curY[0] = yy - dhc; curY[1] = yy - dhc; curY[2] = yy - dhc+hc0; curY[3] = yy - dhc+hc; curY[4] = yy - dhc+hc0; 
		h.setColor(Color.gray);
		h.drawLine(xx - curs, yy+ly+2, xx - curs, yy+ly+6);
		h.drawLine(xx - curs + lx/2, yy+ly+2, xx-curs + lx/2, yy+ly+6);
		h.drawLine(xx - curs +lx, yy+ly+2, xx-curs +lx, yy+ly+6);
		h.fillPolygon(curX, curY, 5);
		h.setColor(Color.darkGray);
		h.drawPolygon(curX, curY, 5);
		h.drawImage(curseur, xx-7, yy-3, this);
	}

    public void paint(Graphics g){
        // Both paths go through update, which replaces the default clearing update, so each frame
        // is built offscreen and shown with a single drawImage.
        update(g);
    }
    public void update(Graphics g){
        // Order matters: fond repaints the whole image, so the curves, sliders and schematic must
        // be drawn after it.
        fond();
        courbes();
        curseurs();
        h.drawImage(schema, 380, 260, this);
        g.drawImage(ima,0,0,this);
    }
}
