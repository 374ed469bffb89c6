import java.util.TimerTask;

class LTimer extends TimerTask {
	public void run() { 
		try {
			// Every second tick toggles the selection blink, so the ball blinks at half the cursor
			// rate.
			count++;
			if (count == 2){
				if (myMidlet.selSph || myMidlet.sostG==0) myMidlet.enSel = !myMidlet.enSel; // Блинкуем выбраный шар
				if (myMidlet.sostG != 1) canvas.repaint();
				count = 0;
			}
			myMidlet.curEn = !myMidlet.curEn; // Блинкуем курсор
			// Steps the moving ball one cell per tick. When tectr reaches 0, the move is committed
			// once and numtr is cleared.
			if (myMidlet.tectr>0) myMidlet.tectr--; // Вывод на экран "куда телепортировался шарик"
			else {
				if (myMidlet.numtr>0) {
					myMidlet.numtr = 0;
					myMidlet.setSpher(); // Если шарик телепортировался - ставим его и добавим шары
				}
			}
			// During a game, the screen is redrawn on every tick to animate the cursor and the
			// moving ball.
			if (myMidlet.sostG == 1) canvas.repaint();
 		} catch(Exception e) {}
	}
	LTimer(LinesCanvas canvas, MLines myMidlet) { // Конструктор (указатель на класс холста)
		this.canvas = canvas;
		this.myMidlet = myMidlet;
		count = 0;
	}
	int count;
	LinesCanvas canvas; 
	MLines myMidlet; 
}
