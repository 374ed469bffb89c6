import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MLines extends MIDlet implements CommandListener {
	// Переменные
	private Display  myDisplay; 
	private LinesCanvas myCanvas; 
	private Command exitCommand = new Command("Exit", Command.ITEM, 1);
	private Command selectCommand = new Command("Select", Command.ITEM, 1);
	private Score rec; // Рекорды
	Random rand; // Рандом шары ставить
	public byte xr; public byte yr; // Координаты курсора
	public byte sostG; // 0-меню, 1-игра, 2-таблица рекордов, 3-справка
	public byte numMenu; // номер на главном меню
	public byte numtr; public byte tectr; // Кол-во шариков в массиве пути / номер элемента массива, на котором стоит телепортируемый шарик
	private int col[] = {0xFF, 0xFFFF, 0x990000, 0xFF0000, 0x00FF00, 0xFFFF00, 0xFF00FF}; // Массив цветов шаров
	private byte pole[][]; // Массив игрового поля
	private byte treck[][]; // Массив со "следом" (путем)
	private Timer timer; // Мигание курсора и выбранного шарика
	private Timer timer2; //  Телепортация шарика
	private TimerTask timertask; // Таск для таймера
	private TimerTask tt2; // Таск для таймера телепортации
	public boolean selSph; // Выбрали ли мы шарик, для перемещения
	public boolean enSel; // Мерцание выбранного шара
	private byte xs; private byte ys; // Буфер для координат шаров
	private byte cs; // Цвет перемещаемого шара
	private byte numOfBalls; // Кол-во шаров на игровом поле
	private short tecScore; // Очки, набранные на тек. игре
	private short hiScore; // Лучший результат на тек. игре
	// Ресурсы и битмапы
	private Image cell;
	private Image back;
	private Image back1;
	private Image back2;
	private String str1;
	public boolean curEn; // Мигание курсора (состояние видим/не видим)
	
	private String str2;
	// Методы, вызываемые во время работы
	private void clearPole() { // Очистка игрового поля
		for(byte y=0; y<9; y++) {
			for(byte x=0; x<9; x++)	pole[x][y]=0;
		}
	}
	/**
	 * The remainder of a negative nextInt is negative, so adding mi maps it into 0..mi-1. For
	 * example, -5 % 9 = -5, and adding 9 gives 4.
	 */
	private byte RandRange (int mi) // Рандомное число
	{	byte r = (byte) (rand.nextInt() % mi);	if (r<0) r = (byte) (r+mi);	return r;}

	private void addSpher() { // Случайное добавление шаров
		byte x;	byte y;
		for(int i=0; i<3; i++) {
			do {
				x = RandRange(9); y = RandRange(9); //случайные координаты
			} while(pole[x][y]!=0);
			pole[x][y] = (byte) (RandRange(7)+1); // случайный цвет шара
			numOfBalls++; // увеличиваем общее кол-во шаров
			Is5InLine( x, y, false);
		}
	}
	private void newGame() { // Новая игра
		clearPole(); // Очищаем поле	
		addSpher(); // Добавили шары
		xr = 9; yr = 12; // Координаты курсора
		xs = -1; ys = -1;
		selSph = false; // Шары еще не готовы для перемещения
		numOfBalls = 3; // Кол-во шаров на поле 3
		tecScore = 0; // Очки обнулили
		hiScore = rec.readRec((byte) 0); // лучший был самый большой рекорд (0 - самый большой)
	}
	/**
	 * Breadth-first wave search on a copy of the board framed by one blocked cell on each side, so
	 * neighbour lookups never leave the array. Cells hold 83 when blocked, 0 when free, 82 at the
	 * target, and wave numbers from 10 upward. On success the path is written into treck and
	 * numtr/tectr are set.
	 */
	private boolean isPath(byte xs, byte ys, byte xe, byte ye) {
		// false - если пути нет
		boolean have = false;
		byte dx[] = {1,0,-1,0}; byte dy[] = {0,1,0,-1};
		byte p[][] = new byte [11][11]; // Поле с рамкой в одну клетку
		for(int y=0; y<11; y++) {
			for(int x=0; x<11; x++) p[x][y] = 83; // Все запрещено
		}
		for(int y=0; y<9; y++) {
			for(int x=0; x<9; x++) {
				if(pole[x][y]>0) p[x+1][y+1] = 83; // 83 значит запрещено 
				else p[x+1][y+1] = 0;
			}
		}
			int n = 82; // метка конечной точки
			p[xs+1][ys+1] = 10; // Это начальная позиция
			p[xe+1][ye+1] = (byte) n; // Это - куда идем
			int m = 10; // Начальный
		// Each pass labels free neighbours of wave m with m+1. The loop stops when the target is
		// touched or a pass labels nothing. Since free cells are at most 81, labels stay below 82.
		while(true) {
			int mk = 0;
			for(int y=1; y<10; y++) {
				for(int x=1; x<10; x++) {
					if(p[x][y]==m) {
						for(int i=0; i<4; i++) {
							if(p[x+dx[i]][y+dy[i]]==n) have=true;
							if(p[x+dx[i]][y+dy[i]]==0) {p[x+dx[i]][y+dy[i]] = (byte) (m+1); mk=1;}
						}
					}
				}
			}
			if(mk==0 && !have) break;
			if (have) break;
			m++;
		}
		m=1;
		numtr = 0;		
		if (have) {
			for (byte y=1; y<10; y++) {
				for (byte x=1; x<10; x++)
					if (p[x][y] == n) {treck[0][numtr]=x; treck[1][numtr]=y;}
				}
			// Принимаем, что путь есть!
			while(m!=0) {
				for(byte i=0; i<4; i++) {
					if (p[treck[0][numtr]+dx[i]][treck[1][numtr]+dy[i]]<p[treck[0][numtr]][treck[1][numtr]] && p[treck[0][numtr]+dx[i]][treck[1][numtr]+dy[i]]>0) {
						numtr++;
						treck[0][numtr]=(byte) (treck[0][(numtr-1)]+dx[i]);
						treck[1][numtr]=(byte) (treck[1][(numtr-1)]+dy[i]);
						break;
					}
				}
				if (p[treck[0][numtr]][treck[1][numtr]]==10) m=0;
			}
		}		
		// tectr starts at the last entry, the start cell; LTimer counts it down to show the ball
		// moving along the path.
		tectr = numtr;
		return have;
	}
	/**
	 * Clears cells from (ax, ay) to (xo, yo) inclusive in unit steps. The ends must lie on one
	 * row, column or diagonal, or the walk never lands on (xo, yo).
	 */
	private void Delete5InLine(int ax, int ay, int xo, int yo) {
		// удаляем шары в линию
		int dxr = xo-ax; int	dyr = yo-ay;
		int l = ax; int m = ay; // Буфер координат
		if (dxr>0) dxr=1; 
		else if (dxr<0) dxr=-1; 
		if (dyr>0) dyr=1; 
		else if (dyr<0) dyr=-1; 
		// A cell already cleared by a crossing line is not counted again.
		while (l!=xo || m!=yo) {
			if (pole[l][m] != 0) numOfBalls--;
			pole[l][m] = 0;
			l = l + dxr; m = m + dyr;
		}
		if (pole[xo][yo] != 0) numOfBalls--;
		pole[xo][yo] = 0;
	}
	/**
	 * Counts same-colour runs from (xo, yo) in all eight directions and clears every line of five
	 * or more through it, the centre included. Score grows by the number of balls removed. The fl
	 * argument is not read.
	 */
	private boolean Is5InLine(int xo, int yo, boolean fl) { // Проверка в линию - если true - есть такая возможность
		int right=0; boolean goRight=true; int k=1; // Может ли идти вправо
		int left=0; boolean goLeft=true; // Влево
		int down=0; boolean goDown=true; // вниз
		int up=0; boolean goUp=true; // вверх
		int downRight=0; boolean goDownRight=true; // вниз-вправо
		int upLeft=0; boolean goUpLeft=true; // вверх-влево
		int upRight=0; boolean goUpRight=true; // вверх вправо
		int downLeft=0; boolean goDownLeft=true; // вниз влево
		boolean exists=false; // возвращаемое значение
		// проверим вправо
		k=1;
		while (( (xo+k)<9 ) && (goRight)){
			goRight=false;
			if ((pole[(xo+k)][yo]==pole[xo][yo])) {right++; goRight=true;}
			k++;
		}
		k=1;
		// проверим влево
		while (( (xo-k)>=0 ) && (goLeft)){
			goLeft=false;
			if ((pole[(xo-k)][yo]==pole[xo][yo])) {left++; goLeft=true;}
			k++;
		}
		k=1;
		// проверим вниз
		while (( (yo+k)<9 ) && (goDown)) {
			goDown=false;
			if ((pole[xo][(yo+k)]==pole[xo][yo])) {down++; goDown=true;}
			k++;
		}
		k=1;
		// проверим вверх
		while (( (yo-k)>=0 ) && (goUp)) {
			goUp=false;
			if ((pole[xo][(yo-k)]==pole[xo][yo])) {up++; goUp=true;}
			k++;
		}
		k=1;
		// проверим вниз вправо
		while ((((xo+k)<9) && ((yo+k)<9) ) && (goDownRight)){
			goDownRight=false;
			if ((pole[(xo+k)][(yo+k)]==pole[xo][yo])) {downRight++; goDownRight=true;}
			k++;
		}
		k=1;
		// проверим вверх влево
		while ((((xo-k)>=0) && ((yo-k)>=0)) && (goUpLeft)){
			goUpLeft=false;
			if ((pole[(xo-k)][(yo-k)]==pole[xo][yo])) {upLeft++; goUpLeft=true;}
			k++;
		}
		k=1;
		// проверим вверх вправо
		while ((((xo+k)<9) && ((yo-k)>=0)) && (goUpRight)){
			goUpRight=false;
			if ((pole[(xo+k)][(yo-k)]==pole[xo][yo])) {upRight++; goUpRight=true;}
			k++;
		}
		k=1;
		// проверим вниз влево
		while ((((xo-k)>=0) && ((yo+k)<9)) && (goDownLeft)){
			goDownLeft=false;
			if ((pole[(xo-k)][(yo+k)]==pole[xo][yo])) {downLeft++; goDownLeft=true;}
			k++;
		}
		// Удаление
		byte PreviousNum = numOfBalls;
		if ((up+down+1)>=5) {// Вверх-вниз
			Delete5InLine(xo, yo-up, xo, yo+down);
			exists = true;
		}
		if (((right+left)+1)>=5) {// Влево-вправо
			Delete5InLine(xo-left, yo, xo+right, yo);
			exists = true;
		}
		if (((downRight+upLeft)+1)>=5) {// Из угла угол!!5
			Delete5InLine(xo-upLeft, yo-upLeft, xo+downRight, yo+downRight);
			exists = true;
		}
		if (((downLeft+upRight)+1)>=5) {// ИЗ угла угол!!!!!
			Delete5InLine(xo+upRight, yo-upRight, xo-downLeft, yo+downLeft);
			exists = true;
		}
		tecScore += (PreviousNum-numOfBalls); // Очки
   return exists;
	}

	public MLines() { // Конструктор
		myDisplay = Display.getDisplay(this); 
		// Метод, возвращающий указатель(ссылку) на класс, 
		// управляющий данным MIDlet(Получить объект Display!)
		// связываем его с (this)
		myCanvas = new LinesCanvas(this);
		// Нам нужен холст — опишем его класс: LinesCanvas(extends Canvas)!
		myCanvas.setCommandListener(this);
		// Холст LinesCanvas, который будет обрабатывать операции в меню…
		myCanvas.addCommand(exitCommand);
		myCanvas.addCommand(selectCommand);
		
		str1 = "Select";
		str2 = "unselect";
		pole = new byte[9][9];
		treck = new byte[2][81]; // a path may pass through every cell
		rand = new Random();
		curEn = true;
		// Начинаем таймер
		timer = new Timer();
		timertask = new LTimer (this.myCanvas, this);
		// Ticks every 200 ms; LTimer does its slow blinking on every second tick.
		timer.schedule(timertask, 200, 200);
		sostG = 0;
		// Главное меню
		numMenu = 0;
		rec = new Score(); rec.open(); // Открываем RecordStore (Рекорды)
		// -1 matches no rank, so the records screen shows no highlight.
		tecScore = -1; // -1 что бы не было выделения на самом удачном результате
		try { // Загружаем битмапы (из jar файла)
			cell = Image.createImage("/1.png");
			back = Image.createImage("/2.png");
			back1 = Image.createImage("/3.png");
			back2 = Image.createImage("/4.png");
		} catch (IOException e) {e.printStackTrace(); }
	}
	public void init() throws MIDletStateChangeException {}
	// Методы требуемые для реализации
	public void startApp() throws MIDletStateChangeException {
		// При запуске (меняем указатель на текущий)
		myDisplay.setCurrent(myCanvas);
	}
	public void pauseApp() {} 
	public void destroyApp(boolean unconditional) { // При удалении - почистим за собой всё
		rec.close(); // Закрываем Record Store
		timer.cancel(); // TimerTask прекращаем
		timer = null;
		myDisplay.setCurrent(null); // Текущий-нульной
		myCanvas.destroy(); // Чистит холст
	}
	// Добавляем шары
	public void setSpher() {
	// Cursor pixels map to cells as (xr-9)/10 and (yr-12)/10. For example, xr=29 gives column 2,
	// and yr=92 gives row 8.
	pole[((xr-9)/10)][((yr-12)/10)]= cs;
	pole[xs][ys]=0;
	// Если собрали шары - добавим других
   if(!Is5InLine(((xr-9)/10), (yr-12)/10, false)) {
		// Не собрали
		if (numOfBalls < 9*9-5) addSpher();
		else endGame();
	}
	selSph=false; 
	xs = -1; ys = -1; 
	}
	private void drawGame(Graphics g) {
		g.setColor(0xBBBBBB);
		g.drawString("Cur: "+String.valueOf(tecScore), 70, 0, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xFFFF00);
		g.drawString("Top: "+String.valueOf(hiScore),	1, 0, Graphics.TOP | Graphics.LEFT);
		// Доска
		for(byte y=0; y<9 ; y++) {
			for(byte x=0; x<9; x++) g.drawImage(cell, x*10+10, y*10+12+1,Graphics.TOP | Graphics.LEFT);
		}
		// Рисуем шары
		for(byte y=0; y<9 ; y++) {
			for(byte x=0; x<9; x++){
				if(pole[x][y]>0 && (xs!=x || ys!=y)) {
					g.setColor(col[pole[x][y]-1]);
					g.fillArc(10+x*10,12+y*10+1,9,9,0,360);
				}
			}
		}
		// "отобразить" выбранный шар
		if (selSph){
			g.setColor(col[pole[xs][ys]-1]);
			if (numtr == 0 ){// если шар не телепортируется
				if(enSel) g.fillArc(10+xs*10,12+ys*10+1,9,9,0,360);
				else g.fillArc(10+2+xs*10,12+ys*10+3,6,6,0,360);
			}
		}
		// treck stores coordinates plus one because of the frame in isPath, hence the -1 here.
		if(numtr>0) g.fillArc( 10+((treck[0][tectr]-1)*10), 12+((treck[1][tectr]-1)*10)+1, 9,9,0,360); // отобразить телепортируемый шар
		// отобразить курсор
		if(curEn) g.setColor(0xFFFFFF);
		else g.setColor(0x777777);
		// xr and yr are the cursor's pixel origin; the board cells start at (10, 13).
		g.drawRect(xr+1, yr+1, 8,8);		
	}
	private void drawMenu(Graphics g) {
		for (byte y=0; y<4; y++) {
			for (byte x=0; x<4; x++) {
				g.drawImage(back, x*32, y*32, Graphics.TOP | Graphics.LEFT);
			}
		}
			g.setColor(0xFFFF00);
			g.setFont( Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE) );
			g.drawString("Mobile Lines", 15, 1, Graphics.TOP | Graphics.LEFT);
			g.setFont( Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL) );
			g.drawLine (5, 28, 120, 28);
			g.setColor(0xEEEEEE);
			g.drawString("by Ivan Petrov",3,80,Graphics.TOP | Graphics.LEFT);
			g.drawString("Copyright 2003.",15,88,Graphics.TOP | Graphics.LEFT);
			g.drawString("Version 1.1",20,96,Graphics.TOP | Graphics.LEFT);
			g.setFont( Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM) );
			g.drawString("GAME",30,30,Graphics.TOP | Graphics.LEFT);
			g.drawString("RECORDS",30,45,Graphics.TOP | Graphics.LEFT);
			g.drawString("HELP",30,60,Graphics.TOP | Graphics.LEFT);
			g.setColor(0xFFFF00);
		if(enSel==true) g.drawString(">",15,(30+numMenu*15),Graphics.TOP | Graphics.LEFT);
	}
	private void drawHelp(Graphics g) {
			g.drawImage(back2, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(0xEEEEEE);
			g.setFont( Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL) );
			for(int i=0; i<help.length; i++) g.drawString(help[i],2,5+i*10,Graphics.TOP | Graphics.LEFT);
	}
	public static final String[] help = {
										"Game objective is",
										"the to achieve the",
										"highest score. Your",
										"scores increases",
										"when you put 5 or",
										"more balls of one",
										"color in to the",
										"vertical, horizontal", 
										"and diagonal lines."
										};
	
	private void drawScore(Graphics g) {
			g.drawImage(back1, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(0xFFFF00);
			g.setFont( Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE) );
			g.drawString("Records", 15, 5, Graphics.TOP | Graphics.LEFT);
			g.setFont( Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM) );
			for(int i=0; i<5; i++) {
				if (i==tecScore) g.setColor(0xFFFF00); // Выделение результата
				else g.setColor(0xEEEEEE);
				g.drawString((i+1)+". "+String.valueOf(rec.readRec((byte) i)), 20, 30+(i*10), Graphics.TOP | Graphics.LEFT);
			}
	}
	public void paint(Graphics g) {
		g.setColor(0x666666);
		g.fillRect(0,0,myCanvas.getWidth(), myCanvas.getHeight());
		// Типа - в зависимости от пункта меню создается "его холст"
		switch(sostG) {
			case 0: drawMenu(g); // меню
				break;
			case 1: drawGame(g); // игра
				break;
			case 2: drawScore(g); // рекорды
				break;
			case 3: drawHelp(g); // справка
		}
	}
	private void endGame() {
	short ws[] = new short [6]; // массив
	int i=0;
	int j=0;
	int a=0;
	//читаем
	for (i=0; i<5; i++) ws[i] = rec.readRec((byte) i);
	ws[5] = tecScore; //последней ставим текущий результат
	// tecScore is reused to mean the rank of the current result, starting at 5. Each swap moves it
	// one place up. drawScore highlights the row whose index equals tecScore, and -1 elsewhere
	// means no highlight.
	tecScore = 5; //помещаем текущий рекорд - в конец списка
	//сравниваем спиок рекордов с текущим результатом (пузырек =]
	for(a=0; a<5; a++) {
		for(j=0; j<5; j++) {
			if (ws[j]<ws[j+1]) {
				short c = ws[j];
				ws[j] = ws[j+1];
				ws[j+1] = c;
				tecScore--; //если текущий результат изменился, рекорд должен соответствовать отсортированному списку
				}
			}
		}
	// забиваем в рекорд
	for(i=0; i<5; i++) rec.setRec((byte) i, ws[i]);
	clearPole(); 	// очищаем поле
	myCanvas.removeCommand(selectCommand);//убираем комманду
	sostG=2;	
	}
	/**
	 * In the menu, this picks a screen. In a game, with no ball moving, a ball under the cursor is
	 * selected. An empty cell with a ball selected starts the path search, and LTimer then places
	 * the ball.
	 */
	public void setSel() {
				if(sostG == 0) {//если переходим к новой игре - начинаем ее, к рекордам - показываем, к справке - показываем...
					if(numMenu == 0) {sostG=1; newGame();}
					else if (numMenu==1) {
						myCanvas.removeCommand(selectCommand);
						sostG = 2;
					} else {
						myCanvas.removeCommand(selectCommand);
						sostG=3; 
					}
				} else if(sostG == 1 && numtr == 0) {//если телепортируемся - возможности "выделения" нет;
					if(pole[(xr-9)/10][(yr-12)/10]>0) {
						selSph = true; // выделение..
						xs = (byte) ((xr-9)/10); // сохраняем выделение
						cs = pole[(xr-9)/10][(yr-12)/10];
						ys = (byte) ((yr-12)/10);
						enSel = true;
						// что бы выделение было сразу видно.
					} else if(selSph){ // пути считать нужно когда выделен шар (или при попытке переместить)
						isPath (xs, ys, (byte) ((xr-9)/10), (byte) ((yr-12)/10));
						}
					}
	}
	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			if(sostG == 0) { //из меню - выходим из программы.
			destroyApp(false); 
			notifyDestroyed();
			} else {
				myCanvas.addCommand(selectCommand);
				numtr = 0; // a ball still moving is dropped with the game
				numMenu = 0; //меню
				sostG = 0;
				tecScore=-1;//(что бы не было выделения результата =]
				}
		} else if(c == selectCommand) { // работаем с меню
			setSel();
		}
		myCanvas.repaint();
	}
}
