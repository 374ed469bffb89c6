import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class LinesCanvas extends Canvas {

	LinesCanvas(MLines myMidlet) {
		this.myMidlet = myMidlet;
	}
	void init() { }
	void destroy() { }
	protected void paint(Graphics g) {
		myMidlet.paint(g);
	}
	public void keyPressed(int keyCode) {
		// A number key counts as its number alone, so a key that the device also maps to a game
		// action moves once. An unmatched game action returns before repaint.
		int gameAction = keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 ? 0 : getGameAction(keyCode);
		if (myMidlet.sostG==0){
		switch(keyCode) {
			case Canvas.KEY_NUM2: // Вверх
				if (myMidlet.numMenu>0) myMidlet.numMenu--;
				break;
			case Canvas.KEY_NUM8: // Вниз
				if (myMidlet.numMenu<2) myMidlet.numMenu++;
				break;
			case Canvas.KEY_NUM5: // Выбрать
				myMidlet.setSel();
				break;
		}
		switch (gameAction) {
			case Canvas.UP: // Вверх
				if (myMidlet.numMenu>0) myMidlet.numMenu--;
				break;
			case Canvas.DOWN: // Вниз
				if (myMidlet.numMenu<2) myMidlet.numMenu++;
				break;
			default:
				return;
		}
		repaint(); 
		} else if (myMidlet.sostG == 1) { // если игра запущена
			// Input is ignored while a ball moves along its path.
			if (myMidlet.numtr == 0) { // если шарик уже не телепортируется
				switch(keyCode) {
					case Canvas.KEY_NUM2: // Вверх
						// The limits keep the cursor in the 9x9 grid: xr runs 9..89 and yr runs
						// 12..92 in steps of 10.
						if (myMidlet.yr>12) myMidlet.yr-=10;
						break;
					case Canvas.KEY_NUM4: // Влево
						if (myMidlet.xr>9) myMidlet.xr-=10;
						break;
					case Canvas.KEY_NUM5: // Выбрать
						myMidlet.setSel();
						break;
					case Canvas.KEY_NUM6: // Вправо
						if (myMidlet.xr<89) myMidlet.xr+=10;
						break;
					case Canvas.KEY_NUM8: // Вниз
						if (myMidlet.yr<92) myMidlet.yr+=10;
						break;
				}
				switch (gameAction) {
					case Canvas.UP: // Вверх
						if (myMidlet.yr>12) myMidlet.yr-=10;
						break;
					case Canvas.LEFT: // Влево
						if (myMidlet.xr>9) myMidlet.xr-=10;
						break;
					case Canvas.RIGHT: // Вправо
						if (myMidlet.xr<89) myMidlet.xr+=10;
						break;
					case Canvas.DOWN: // Вниз
						if (myMidlet.yr<92) myMidlet.yr+=10;
						break;
					default:
						return;
				}
			}
		}
		repaint(); 
	}
	MLines myMidlet; 
}
