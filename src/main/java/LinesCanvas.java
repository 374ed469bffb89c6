import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class LinesCanvas extends Canvas {

	LinesCanvas(MLines myTestlet) {
		this.myTestlet = myTestlet;
	}
	void init() { }
	void destroy() { }
	protected void paint(Graphics g) {
		myTestlet.paint(g);
	}
	public void keyPressed(int keyCode) {
		// A number key counts as its number alone, so a key that the device also maps to a game
		// action moves once. An unmatched game action returns before repaint.
		int gameAction = keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 ? 0 : getGameAction(keyCode);
		if (myTestlet.sostG==0){
		switch(keyCode) {
			case Canvas.KEY_NUM2: // Вверх
				if (myTestlet.numMenu>0) myTestlet.numMenu--;
				break;
			case Canvas.KEY_NUM8: // Вниз
				if (myTestlet.numMenu<2) myTestlet.numMenu++;
				break;
			case Canvas.KEY_NUM5: // Выбрать
				myTestlet.setSel();
				break;
		}
		switch (gameAction) {
			case Canvas.UP: // Вверх
				if (myTestlet.numMenu>0) myTestlet.numMenu--;
				break;
			case Canvas.DOWN: // Вниз
				if (myTestlet.numMenu<2) myTestlet.numMenu++;
				break;
			default:
				return;
		}
		repaint(); 
		} else if (myTestlet.sostG == 1) { // если игра запущена
			// Input is ignored while a ball moves along its path.
			if (myTestlet.numtr == 0) { // если шарик уже не телепортируется
				switch(keyCode) {
					case Canvas.KEY_NUM2: // Вверх
						// The limits keep the cursor in the 9x9 grid: xr runs 9..89 and yr runs
						// 12..92 in steps of 10.
						if (myTestlet.yr>12) myTestlet.yr-=10;
						break;
					case Canvas.KEY_NUM4: // Влево
						if (myTestlet.xr>9) myTestlet.xr-=10;
						break;
					case Canvas.KEY_NUM5: // Выбрать
						myTestlet.setSel();
						break;
					case Canvas.KEY_NUM6: // Вправо
						if (myTestlet.xr<89) myTestlet.xr+=10;
						break;
					case Canvas.KEY_NUM8: // Вниз
						if (myTestlet.yr<92) myTestlet.yr+=10;
						break;
				}
				switch (gameAction) {
					case Canvas.UP: // Вверх
						if (myTestlet.yr>12) myTestlet.yr-=10;
						break;
					case Canvas.LEFT: // Влево
						if (myTestlet.xr>9) myTestlet.xr-=10;
						break;
					case Canvas.RIGHT: // Вправо
						if (myTestlet.xr<89) myTestlet.xr+=10;
						break;
					case Canvas.DOWN: // Вниз
						if (myTestlet.yr<92) myTestlet.yr+=10;
						break;
					default:
						return;
				}
			}
		}
		repaint(); 
	}
	MLines myTestlet; 
}
