import java.util.TimerTask;

class LTimer extends TimerTask {
	public void run() { 
		try {
			// Every second tick toggles the selection blink, so the ball blinks at half the cursor
			// rate.
			count++;
			if (count == 2){
				if (myTestlet.selSph || myTestlet.sostG==0) myTestlet.enSel = !myTestlet.enSel; // Блинкуем выбраный шар
				if (myTestlet.sostG != 1) canvas.repaint();
				count = 0;
			}
			myTestlet.curEn = !myTestlet.curEn; // Блинкуем курсор
			// Steps the moving ball one cell per tick. When tectr reaches 0, the move is committed
			// once and numtr is cleared.
			if (myTestlet.tectr>0) myTestlet.tectr--; // Вывод на экран "куда телепортировался шарик"
			else {
				if (myTestlet.numtr>0) {
					myTestlet.numtr = 0;
					myTestlet.setSpher(); // Если шарик телепортировался - ставим его и добавим шары
				}
			}
			// During a game, the screen is redrawn on every tick to animate the cursor and the
			// moving ball.
			if (myTestlet.sostG == 1) canvas.repaint();
 		} catch(Exception e) {}
	}
	LTimer(LinesCanvas canvas, MLines myTestlet) { // Конструктор (указатель на класс холста)
		this.canvas = canvas;
		this.myTestlet = myTestlet;
		count = 0;
	}
	int count;
	LinesCanvas canvas; 
	MLines myTestlet; 
}
