/*
 * A player character in a tile-based side-view game, advanced and drawn by one paint call per
 * tick. paint switches on state to a walk, fall, jump, attack or idle method; these change posX,
 * posY and state and move the shared GameCanvas scroll offsets. paint then checks the floor tile
 * for drifting, draws the body and any weapon when a corner is on screen, drains energy and draws
 * the HUD. The walk and jump methods return 1, and fall returns 1 or 2, when the player wraps past
 * a screen edge, and paint turns that into a pan scene. subState, stepCount and waitCount persist
 * between calls, so a multi-step action resumes where the last tick left off.
 */
import javax.microedition.lcdui.Graphics;

public class Player
{
	private GameCanvas board;

	/**
	 * Odd values face left and even values face right, and each left state is one less than its
	 * right partner; paint picks the sprite set from this parity.
	 */
	public static final byte
		IDLE_LEFT = 1,
		IDLE_RIGHT = 2,
		WALK_LEFT = 3,
		WALK_RIGHT = 4,
		FALL_LEFT = 5,
		FALL_RIGHT = 6,
		JUMP_LEFT = 7,
		JUMP_RIGHT = 8,
		ATTACK_LEFT = 9,
		ATTACK_RIGHT = 10,
		JUMP_ATTACK_LEFT = 11,
		JUMP_ATTACK_RIGHT = 12,
		DOWN_ATTACK_LEFT = 13,
		DOWN_ATTACK_RIGHT = 14;

	/**
	 * delay counts extra rising calls before a jump's subState phases begin; pendingMove is 1 or 2
	 * to steer left or right while falling and is cleared on landing; frame picks one of three
	 * 13-pixel sprite columns.
	 */
	public int delay = 0, posX, posY, state, coins, pendingMove, frame;
	public int energy;  //for maintaining the energy of player  
	public boolean ready, driftEnabled = true;

	/**
	 * subState steps through jump and jump-attack phases; stepCount counts attack steps; waitCount
	 * counts pushes against a blocked side. speed is the fall step, reset to 5 on landing.
	 */
	private int energyTimer = 1,subState = 1,	stepCount = 1,waitCount = 1,
	speed = 5;
	public static int retries = 3; //shown as a two-digit number in the HUD
	private boolean visible;
	/**
	 * Scratch column and row pair, replaced by each tileAt call; the attacks change cell[0] in
	 * place to address a neighbouring column.
	 */
	private int[] cell = new int[2];
	public static final int MAX_ENERGY = 150;

	/**
	 * Starts idle facing left (state 1) with full energy, no coins and the middle animation frame.
	 */
	public Player(GameCanvas canvas, int x, int y){
		board = canvas;
		coins = 0;
		energy = MAX_ENERGY;
		frame = 2;
		pendingMove = 0;
		ready = false;
		state = 1;
		posX = x;
		posY = y;
	}

	/**
	 * Called each tick in state 3. With no wall tile under the player it steps 5 left and switches
	 * to FALL_LEFT. On a wall it reacts to the tile one row below: types 10 or 11 set that tile's
	 * action to 1, and type 12 ends the game. mapData row r+1 matches tiles row r, so
	 * mapData[cell[1]+2] and tiles row cell[1]+1 name the same tile.
	 */
	public int moveLeft(){

		int res = 0;
		cell = GameCanvas.tileAt(posX,posY,11,15);
		if(!GameCanvas.isWallTile(cell[0],cell[1])){

			posX += -5;
			state = 5;				
		}
		
		else{

			if(GameCanvas.mapData[cell[1] + 2][cell[0]]==10 ||GameCanvas.mapData[cell[1] + 2][cell[0]]==11){

				board.tiles[((cell[1]+1)*GameCanvas.mapData[0][2]+cell[0])].action=1;									
			}
			else if(GameCanvas.mapData[cell[1] + 2][cell[0]]==12){
				board.showGameOver();


			}
		}
		if(posX > -11){			
			// A false result from canMove lets the 2-pixel step through; a true result counts as
			// pushing against the side.
			if(!board.canMove(posX,posY,11,15,-2)){
				posX = posX - 2;
				waitCount = 1;
			}
			else{
				// On the tenth blocked push in a row against a neighbour of type 18 or 19, that
				// tile's action becomes 3 and the count restarts, since waitCount climbs from 1 to
				// 10 over the first nine pushes. At column 0 the neighbour is the last column of
				// the same row.
				if(cell[0]==0)
				{
					if(GameCanvas.mapData[cell[1] + 1][GameCanvas.mapData[0][2] - 1]==18 || GameCanvas.mapData[cell[1] + 1][GameCanvas.mapData[0][2] - 1]==19)
					{
						if(waitCount < 10){
							waitCount++;}
							
							
							else
							{
								board.tiles[(GameCanvas.mapData[0][2]*(cell[1]+1) - 1)].action = 3;
								waitCount = 1;
							}
						
					}
				}
				else if(GameCanvas.mapData[cell[1] + 1][cell[0] - 1]==18 || GameCanvas.mapData[cell[1] + 1][cell[0] - 1]==19)
				{
					if(waitCount < 10)
						waitCount++;
					else
					{
						board.tiles[GameCanvas.mapData[0][2]*cell[1] + cell[0] - 1].action = 3;
						waitCount = 1;
					}
				}
			}
		}
		else{
			// Past the left edge the player reappears at x 229, and the 1 returned makes paint set
			// SCENE_PAN_RIGHT.
			posX = 229;
			res = 1;
		}
		// The camera follows left only while scrollX stays at or above 0 and the player is left of
		// x 152.
		if((GameCanvas.scrollX -2 >= 0) && (!board.canMove(posX, posY, 11, 15, -2)) && (posX < 152)){

			GameCanvas.scrollX += -2;
		}
		// frame cycles 1, 2, 3, 1 to animate the walk.
		if(frame<3)
			frame++;
		else
			frame=1;
		return res;
	}

	/**
	 * Mirror of moveLeft: steps right, and pushes against type 18 or 19 tiles set action 4.
	 * Wrapping happens once posX + 8 reaches 240 and places the player at x 0.
	 */
	public int moveRight(){
		int res = 0;
		cell = GameCanvas.tileAt(posX, posY, 11, 15);
		if(!GameCanvas.isWallTile(cell[0], cell[1])){
			posX += 5;
			state = 6;
		}
		else{ 
			if(GameCanvas.mapData[cell[1] + 2][cell[0]]==10 || GameCanvas.mapData[cell[1] + 2][cell[0]]==11){
				board.tiles[((cell[1]+1)*GameCanvas.mapData[0][2]+cell[0])].action=1;									
			}
			else if(GameCanvas.mapData[cell[1] + 2][cell[0]]==12){
				board.showGameOver();
			}
		}
		if(posX + 6 +2 < 240){			
			if(!board.canMove(posX, posY, 11, 15, 2)){
				posX += 2;
				waitCount = 1;
			}
			else{

				// In the last column, the blocked neighbour checked is column 0 of the same row.
				if(cell[0]==(GameCanvas.mapData[0][2] - 1))
				{
					if(GameCanvas.mapData[cell[1] + 1][0]==18 ||GameCanvas.mapData[cell[1] + 1][0]==19)
					{
						if(waitCount < 10)
							waitCount++;
						else
						{
							board.tiles[(GameCanvas.mapData[0][2]*cell[1])].action = 4;
							waitCount = 1;
						}
					}
				}
				else if(GameCanvas.mapData[cell[1] + 1][cell[0] + 1]==18 || GameCanvas.mapData[cell[1] + 1][cell[0] + 1]==19)
				{
					if(waitCount < 10)
						waitCount++;
					else
					{
						board.tiles[(GameCanvas.mapData[0][2]*cell[1] + cell[0] + 1)].action = 4;
						waitCount = 1;
					}
				}
			}
		}
		else{
			posX = 0;
			res = 1;
		}
		// scrollX stays within 64. The camera follows only from x 88 onward.
		if(GameCanvas.scrollX + 2 <= 64  && !board.canMove(posX, posY, 11, 15, 2) && posX >= 88){
			GameCanvas.scrollX += 2;
		}
		if(frame<3)
			frame++;
		else
			frame=1;
		return res;
	}

	/**
	 * Runs one step of a jump per call. While delay is above 0 it only rises: 8 pixels on odd
	 * delay values, and 7 on even ones or when 8 is blocked, so delay 2 gives 7 then 8. After that
	 * subState drives the arc. From subState 1, the calls at 1 and 2 move 3 left and rise 8 then
	 * 7. The calls at 3 to 7 move only sideways, and at 8 the jump ends as FALL_LEFT.
	 */
	public int jumpLeft()
	{

		int res = 0,swipe = 0;
		frame = 1;
		if(delay > 0){

			if(delay%2 == 1 && !GameCanvas.isVerticalBlocked(posX, posY, 11, 15, -8)){

				posY += -8;
				swipe = 8;
			}
			else if(!GameCanvas.isVerticalBlocked(posX, posY, 11, 15, -7)){ //climbing upwards

				posY += -7;
				swipe = 7;
			}
			// scrollY follows the rise only while it can stay at or above 0 and the player is
			// above y 110.
			if((GameCanvas.scrollY - swipe >= 0) && (posY < 110)){ //for camera movement

				GameCanvas.scrollY += -swipe;
			}
			delay--;
		}
		else{
			if(subState >= 0 && subState <= 2){

				if(posX > -5){

					if(!board.canMove(posX,posY,11,15,-3)){ //left movement

						posX = posX - 3;
					}
					if(subState != 2 && !GameCanvas.isVerticalBlocked(posX,posY,11,15,-8)){

						posY += -8;
						swipe = 8;
					}
					else if(!GameCanvas.isVerticalBlocked(posX,posY,11,15,-7)){
					
					 posY = posY - 7;
						swipe = 7;
					}
					// Here, unlike the delay phase, a rise that would push scrollY below 0 clamps
					// it to 0.
					if(GameCanvas.scrollY - swipe >= 0){

						if(posY < 110){

							GameCanvas.scrollY += -swipe;
						}
					}
					else
					{	
						GameCanvas.scrollY = 0;
					}
				}
				else{

					// At x -5 or less the player wraps to x 235 and 1 is returned.
					posX = 235;
					res = 1;
				}
			}
			else{
				if(subState>=3&&subState<=7){

					// In the sideways phase the wrap happens at x -1 or less, to x 230.
					if(posX>-1){

						if(!board.canMove(posX,posY,11,15,-3))
						{
							posX += -3;
						}
					}
					else{

						posX = 230;
						res = 1;
					}
				}
				else if(subState==8){

					subState = 0;
					state = 5;
				}
			}

			if(GameCanvas.scrollX - 3 >= 0 && !board.canMove(posX, posY, 11, 15, -3) && posX < 152)
			{

				GameCanvas.scrollX += -3;
			}
			// subState stops at 8, so the reset to 0 above is followed at once by the raise to 1.
			if(subState<8)
				subState++;
		}
		return res;
	}

	public void onHide(){}
	public void onShow(){}

	/**
	 * Mirror of jumpLeft with frame 3, moving 3 right. It wraps to x -5 once posX + 10 reaches 240
	 * in the rising phase and to x 5 once posX + 8 reaches 240 later, and it ends as FALL_RIGHT.
	 */
	public int jumpRight(){

		int res = 0, swipe = 0;
		frame = 3;
		if(delay > 0){

			if((delay %2 == 1) && !GameCanvas.isVerticalBlocked(posX, posY, 11, 15, -8)){

				posY += -8;
				swipe = 8;
			}
			else if(!GameCanvas.isVerticalBlocked(posX, posY, 11, 15, -7))
			{

				posY += -7;
				swipe = 7;
			}
			if(GameCanvas.scrollY - swipe >= 0 && posY < 110){

				GameCanvas.scrollY += -swipe;
			}
			delay--;
		}
		else{
			if(subState >= 0 && subState <= 2){

				if(posX + 10 < 240){

					if(!board.canMove(posX, posY, 11, 15, 3)){

						posX = posX + 3;
					}

					if(subState != 2 && !GameCanvas.isVerticalBlocked(posX, posY, 11, 15, -8)){

						posY += -8;
						swipe = 8;
					}
					else if(!GameCanvas.isVerticalBlocked(posX, posY, 11, 15, -7)){

						posY += -7;
						swipe = 7;
					}
					if((GameCanvas.scrollY - swipe) >= 0){
						if(posY < 110)
							GameCanvas.scrollY += -swipe;
					}
					else
						GameCanvas.scrollY = 0;
				}
				else{

					posX = -5;
					res = 1;
				}
			}
			else{
				if((subState >= 3) && (subState <= 7)){

					if(posX + 8 < 240){
						if(!board.canMove(posX, posY, 11, 15, 3)){

							posX += 3;
						}
					}
					else{
						posX = 5;
						res = 1;
					}
				}
				else if(subState == 8){

					subState = 0;
					state = 6;
				}
			}

			if((GameCanvas.scrollX + 3 <= 64) && !board.canMove(posX, posY, 11, 15, 3) && (posX >= 88)){

				GameCanvas.scrollX += 3;
			}
			if(subState < 8){
				subState++;
			}

		}
		return res;
	}

	public int fall(){

		int res = 0;
		cell = GameCanvas.tileAt(posX, posY, 11, 15);
		if(GameCanvas.isWallTile(cell[0], cell[1]) && 
				(posY >= GameCanvas.mapData[0][1] + GameCanvas.mapData[0][5]*cell[1] - speed)){

			speed = GameCanvas.mapData[0][1] + GameCanvas.mapData[0][5]*cell[1] - posY;
		}


		if(GameCanvas.isWallTile(cell[0], cell[1]) && 
				(posY >= GameCanvas.mapData[0][1] + GameCanvas.mapData[0][5]*cell[1] - 1) && 
				(posY <= GameCanvas.mapData[0][1] + GameCanvas.mapData[0][5]*cell[1]+1)){

			// On landing, the tile below gets the same 10, 11 or 12 handling as walking; state 5
			// becomes IDLE_LEFT and any other state becomes IDLE_RIGHT.
			posY = GameCanvas.mapData[0][1] + GameCanvas.mapData[0][5]*cell[1];
			if(GameCanvas.mapData[cell[1]+2][cell[0]] == 10||GameCanvas.mapData[cell[1]+2][cell[0]] == 11){

				board.tiles[(cell[0] + GameCanvas.mapData[0][2]*(cell[1] + 1))].action = 1;
			}
			else if(GameCanvas.mapData[cell[1]+2][cell[0]] == 12){
				board.showGameOver();
			}

			if(state == 5){
				state = 1;
			}
			else
				state = 2;
			pendingMove = 0;
			speed = 5;
		}
		else{

			// posY stops growing once it passes 225, and paint ends the game once posY passes 224.
			if(posY <= 225){
				posY += speed;
			}
			if(GameCanvas.scrollY + speed <= 0 && posY >= 110){
				GameCanvas.scrollY += speed;
			}
			// pendingMove steers the fall. 1 moves 2 left and wraps with result 1; 2 moves 2 right
			// and wraps with result 2. paint maps these results to SCENE_PAN_RIGHT and
			// SCENE_PAN_LEFT.
			if(pendingMove == 1){
				state = 5;
				if(posX > -11){

					if(!board.canMove(posX, posY, 11, 15, -2)){
						posX += -2;
					}
				}
				else{
					posX = 229;
					res = 1;
				}

				if((GameCanvas.scrollX - 2 >= 0) && !board.canMove(posX, posY, 11, 15, -2) && (posX < 152)){
					GameCanvas.scrollX += -2;
				}
			}
			else
				if(pendingMove == 2){

					state=6;
					if(posX+2< 240){

						if(!board.canMove(posX, posY, 11, 15, 2)){

							posX += 2;
						}
					}
					else{
						posX = 0;
						res = 2;
					}
					// Here the camera moves right by 1 per call, not 2, and only while scrollX is
					// under 64.
					if(GameCanvas.scrollX < 64 && !board.canMove(posX, posY, 11, 15, 2) && posX >= 88){
						GameCanvas.scrollX++;
					}
				}
		}
		return res;
	}

	/**
	 * From stepCount 1 an attack lasts three calls. The first two raise the count and, when
	 * canMove reports the 5-pixel reach blocked, set the tile to the left to state 1, with column
	 * 0 wrapping to the last column. The third call resets stepCount and returns to IDLE_LEFT.
	 */
	public void attackLeft(){

		if(stepCount < 3){
			stepCount++;
			if(board.canMove(posX, posY, 11, 15, -5)){
				cell = GameCanvas.tileAt(posX, posY, 11, 15);
				if(cell[0] == 0){
					cell[0] = GameCanvas.mapData[0][2]-1;
				}
				else
					cell[0] = cell[0] - 1;
				board.setTileState(cell[0], cell[1], 1);
			}
		}
		else{
			stepCount = 1;
			state = 1;
		}
	}

	/**
	 * Mirror of attackLeft: sets the tile to the right to state 2 and returns to IDLE_RIGHT.
	 */
	public void attackRight(){

		if(stepCount < 3)
		{
			stepCount++;
			if(board.canMove(posX, posY, 11, 15, 5)){

				cell = GameCanvas.tileAt(posX, posY, 11, 15);
				if(cell[0] == GameCanvas.mapData[0][2] - 1){

					cell[0] = 0;
				}
				else
					cell[0] = cell[0]+1;

				board.setTileState(cell[0], cell[1], 2);
			}
		}
		else{
			stepCount = 1;
			state = 2;
		}
	}

	/**
	 * A single call sets the tile one row below the player to state 8 and returns states 13 and 14
	 * to the idle state of the same facing.
	 */
	public void attackDown(){

		cell = GameCanvas.tileAt(posX, posY, 11, 15);
		board.setTileState(cell[0], cell[1] + 1, 8);
		if(state == 13)
			state = 1;
		else if(state == 14)
			state = 2;
	}

	/**
	 * Like jumpLeft's rise for subStates 0 to 2. subStates 3 to 5 mark the tile to the left with
	 * state 1 when blocked. subState 6 resets and falls as state 5.
	 */
	public void jumpAttackLeft(){

		int swipe = 0;
		frame = 1;

		if((subState >= 0) && (subState <= 2)){
			if((subState != 2) && !GameCanvas.isVerticalBlocked(posX, posY, 11, 15, -8)){

				posY += -8;
				swipe = 8;
			}
			else if(!GameCanvas.isVerticalBlocked(posX, posY, 11, 15, -7)){

				posY += -7;
				swipe = 7;
			}
			if(GameCanvas.scrollY - swipe >= 0)
				{
				if(posY < 110){
					GameCanvas.scrollY += -swipe;
				}
			}
			else
				GameCanvas.scrollY = 0;
		}
		else
			if((subState >= 3) && (subState <= 5)){
				if(board.canMove(posX, posY, 11, 15, -5))
				{
					cell = GameCanvas.tileAt(posX, posY, 11, 15);
					if(cell[0] == 0)
					cell[0] = GameCanvas.mapData[0][2]-1;
					else
						cell[0] =cell[0]-1;
					board.setTileState(cell[0], cell[1], 1);
				}
			}
			else
				if(subState == 6)
				{
				subState=	0;
				state=5;
				}
		// From subState 1 the attack takes six calls: two rises of 8 and 7, three strike calls at
		// 3 to 5, then the switch to falling at 6, with subState back at 1.
		if(subState < 6)
			subState++;
	}

	/**
	 * Mirror of jumpAttackLeft: marks the tile to the right with state 2 and ends as FALL_RIGHT.
	 */
	public void jumpAttackRight()
	{

		int swipe = 0;
		frame = 1;
		if(subState >= 0 && subState <= 2)
		{
			if(subState != 2&&!GameCanvas.isVerticalBlocked(posX, posY, 11, 15, -8))
			{

				posY += -8;
				swipe = 8;
			}
			else if(!GameCanvas.isVerticalBlocked(posX, posY, 11, 15, -7))
			{

				posY += -7;
				swipe = 7;
			}
			if(GameCanvas.scrollY - swipe >= 0)
			{
				if(posY < 110)
				{
					GameCanvas.scrollY += -swipe;
				}
			}
			else
				GameCanvas.scrollY = 0;
		}
		else
			if(subState >= 3 && subState <= 5)
			{
				if(board.canMove(posX, posY, 11, 15, 5))
				{
					cell = GameCanvas.tileAt(posX, posY, 11, 15);
					if(cell[0] == GameCanvas.mapData[0][2] - 1)
					{
						cell[0] = 0;
					}
					else
						cell[0] =cell[0]+1;

					board.setTileState(cell[0], cell[1], 2);
				}
			}
			else
				if(subState == 6)
				{
				subState=	0;
				state =6;
				}
		if(subState < 6)
			subState++;
	}

	/**
	 * Called each tick in states 1 and 2, it starts a fall facing the same way when there is no
	 * wall tile under the player.
	 */
	public void idle()
	{
		cell =GameCanvas.tileAt(posX, posY, 11, 15);
		if(!GameCanvas.isWallTile(cell[0], cell[1]))
		{
			if(state == 1)
				state = 5;
			else
				if(state == 2)
					state = 6;
		}
	}

	/**
	 * Slides 1 pixel per call in the facing direction. Crossing an edge sets a pan scene
	 * directly instead of returning a code.
	 */
	public void drift()
	{

		// The listed states are the walk, attack, idle and down-attack states of one facing;
		// jumping and falling states are never moved here.
		if(state == 3 || state == 9|| state==1 ||state ==13)
		{
			if(posX > -11)
			{
				// The block test checks 2 pixels, but the slide is 1 pixel while the camera moves
				// 2.
				if(!board.canMove(posX,posY,11,15,-2))
				{
					posX += -1;
				}
			}
			else
			{
				posX = 229;
				GameCanvas.scene = GameCanvas.SCENE_PAN_RIGHT;
			}
			if((GameCanvas.scrollX - 2 >= 0)&&(!board.canMove(posX,posY,11,15,-2))&&(posX < 152))
			{
				GameCanvas.scrollX += -2;
			}
		}
		else
			if( state == 4 || state == 10 || state ==2 || state ==14)
			{
				if((posX + 6 + 2) < 240)
				{
					if(!board.canMove(posX,posY,11,15,2))
					{
						posX += 1;
					}
				}
				else
				{
					posX = 0;
					GameCanvas.scene = GameCanvas.SCENE_PAN_LEFT;
				}

				if((GameCanvas.scrollX + 2 <= 64)&&(!board.canMove(posX,posY,11,15,2))&&(posX >= 88))
				{
					GameCanvas.scrollX += 2;
				}
			}
	}


	/**
	 * Advances the player one tick, then draws it. Falling, idling and side attacks keep running
	 * while GameCanvas.isEnteringGate is set.
	 */
	public void paint(Graphics g)
	{

		int flag = 0;
		visible = false;
		switch(state)
		{
		case IDLE_LEFT:
		case IDLE_RIGHT:
			idle();
			break;
		case WALK_LEFT:
			// While isEnteringGate is set, these states are frozen: no movement and no edge check.
			if(!GameCanvas.isEnteringGate)
			{
				flag = moveLeft();
				if(flag == 1)
				{
					GameCanvas.scene = GameCanvas.SCENE_PAN_RIGHT;
				}
			}
			break;
		case WALK_RIGHT:
			if(!GameCanvas.isEnteringGate)
			{
				flag = moveRight();
				if(flag == 1)
				{
					GameCanvas.scene = GameCanvas.SCENE_PAN_LEFT;
				}
			}
			break;
		case FALL_LEFT:
		case FALL_RIGHT:
			flag = fall();
			if(flag == 1)
			{
				GameCanvas.scene = GameCanvas.SCENE_PAN_RIGHT;
			}
			else
				if(flag == 2)
				{
					GameCanvas.scene = GameCanvas.SCENE_PAN_LEFT;
				}
			break;
		case JUMP_LEFT:
			if(!GameCanvas.isEnteringGate)
			{

				flag = jumpLeft();
				if(flag == 1)
				{
					GameCanvas.scene = GameCanvas.SCENE_PAN_RIGHT;
				}
			}
			break;
		case JUMP_RIGHT:
			if(!GameCanvas.isEnteringGate)
			{

				flag = jumpRight();
				if(flag == 1)
				{
					GameCanvas.scene = GameCanvas.SCENE_PAN_LEFT;
				}
			}

			break;
		case ATTACK_LEFT:
			attackLeft();
			break;
		case ATTACK_RIGHT:
			attackRight();
			break;
		case JUMP_ATTACK_LEFT:
			if(!GameCanvas.isEnteringGate)
			{
				jumpAttackLeft();
			}
			break;
		case JUMP_ATTACK_RIGHT:
			if(!GameCanvas.isEnteringGate)
			{
				jumpAttackRight();
			}
			break;
		case DOWN_ATTACK_LEFT:
		case DOWN_ATTACK_RIGHT:
			if(!GameCanvas.isEnteringGate)
				attackDown();
		}
		// Any posY past 224 ends the game, whatever the state.
		if(posY > 224)
			board.showGameOver();

		// Drift needs driftEnabled and a wall tile under the player's 13-pixel-wide box whose
		// floor type is 5.
		cell = GameCanvas.tileAt(posX, posY, 13, 15);
		if(GameCanvas.isWallTile(cell[0], cell[1]) && 
				GameCanvas.mapData[cell[1] + 2][cell[0]] == 5&& driftEnabled)
		{
			drift();
		}

		// The player counts as visible when any corner of its 13 by 15 box lies in the 176 by 220
		// view that starts at scrollX, scrollY. Only a visible player is drawn or has its weapon
		// hit sprites.
		if(GameCanvas.scrollX <= posX && posX <= GameCanvas.scrollX + 176
				&& GameCanvas.scrollY <= posY && posY <= GameCanvas.scrollY + 220)
		{
			visible = true;
		}
		else
			if(GameCanvas.scrollX <= (posX + 13) && (posX + 13) <= GameCanvas.scrollX + 176
					&& GameCanvas.scrollY <= posY && posY <= GameCanvas.scrollY + 220)
			{
				visible = true;
			}
			else
				if(GameCanvas.scrollX <= posX && posX <= GameCanvas.scrollX + 176
						&& GameCanvas.scrollY <= (posY + 15) && (posY + 15) <= GameCanvas.scrollY + 220)
				{
					visible = true;
				}
				else
					if(GameCanvas.scrollX <= (posX + 13) && (posX + 13) <= GameCanvas.scrollX + 176
							&& GameCanvas.scrollY <= (posY + 15) && (posY + 15) <= GameCanvas.scrollY + 220)
					{
						visible = true;
					}

		if(visible)
		{
			// The weapon shows in ATTACK_LEFT and during jump-attack subStates 3 to 5. It is a 15
			// by 7 slice drawn 15 pixels left of the body and 7 down, and the same rectangle is
			// passed to handleCollisions.
			if(state == 9 || (state == 11 && (subState >= 3) && (subState <= 5)))
			{
				GameCanvas.drawClippedImage(g, posX-GameCanvas.scrollX - 15, posY-GameCanvas.scrollY + 7, GameCanvas.itemImages[9], 
						(15), 0, (15), (7));
				frame = 1;
				board.handleCollisions(board.getCollidingSprites(posX - 15, posY + 7, 15, 7), 1);
			} 
			else
				if(state == 10 || (state == 12 && (subState >= 3) && (subState <= 5)))
				{
					// The right weapon uses the slice at source x 0 and is placed 10 pixels right
					// of posX.
					GameCanvas.drawClippedImage(g, posX-GameCanvas.scrollX + 10, posY-GameCanvas.scrollY + 7, GameCanvas.itemImages[9], 
							0, 0, (15), (7));
					frame = 3;
					board.handleCollisions(board.getCollidingSprites(posX + 10, posY + 7, 15, 7), 1);
				}

			// Odd states take left-facing sprites from source x 0, 13 and 26 for frames 1 to 3;
			// even states take right-facing ones from 38, 51 and 64.
			if(state == 1 || state == 3 || state == 5 || state == 7 || state == 9 ||
					state == 11 || state == 13)
			{
				GameCanvas.drawClippedImage(g, posX-GameCanvas.scrollX, posY-GameCanvas.scrollY, GameCanvas.itemImages[0], 
						(0 + (frame - 1)*(13)), 0, (13), (15));
			}
			else
				GameCanvas.drawClippedImage(g, posX-GameCanvas.scrollX, posY-GameCanvas.scrollY, GameCanvas.itemImages[0], 
					(38 + (frame - 1)*(13)), 0, (13), (15));
		}

		if(GameCanvas.scene == GameCanvas.SCENE_GAME)
		{
			// During play one energy point is lost every 11 calls. Full energy lasts 150 * 11 =
			// 1650 calls, and the game ends on the next tick at 0.
			if(energyTimer > 10)
			{
				if(energy > 0)
					energy--;
				else
				{
				board.showGameOver();
				}
				energyTimer = 1;
			}
			else
				energyTimer++;
		}

		// HUD images sit at fixed screen positions and ignore scrolling.
		GameCanvas.drawClippedImage(g, 14, 3, GameCanvas.itemImages[8], 90, 0, 8, 9);
		GameCanvas.drawClippedImage(g, 25, 6, GameCanvas.itemImages[8], 99, 4, 5, 5);

		int shown = retries;
		int[] digits = new int[2];
		// Clamping to 99 keeps the tens digit at most 9.
		if(shown > 99)
			shown = 99;
		// For 7 retries the digits are 0 and 7, read from source x 26 and 68.
		digits[0] = shown/10;
		digits[1] = shown%10;

		for(int i=0; i<=1; i++)
		{
			GameCanvas.drawClippedImage(g, 35 + i*7, 4, GameCanvas.itemImages[8], 
					26 + digits[i]*6, 1 , 6, 8);
		}

		GameCanvas.drawClippedImage(g, 87, 4, GameCanvas.itemImages[8], 
				0, 2 , (26), 7);

		// The energy bar is energy / 7 pixels wide, so full energy of 150 gives 21 pixels, one
		// pixel less for each 7 points lost.
		g.setColor(4, 160, 255);
		g.fillRect(89, 6, (energy/7), 3);
	}
}
