/*
 * Searches for the highest-scoring equation move on a grid board, where digit chips alternate
 * along a line with the signs +, - and =, and hands the result to applyMovement. makeMovement
 * copies the game matrix into a working board and picks which lines to try. With inverted set, the
 * board holds the matrix transposed, so vertical lines reuse the row-based code.
 * putNumbersHorizontal recursively places or skips each chip, putEqualHorizontal sets the '=' cell
 * and putSignsHorizontal fills the remaining sign cells, while checkHorizontalMove and
 * getScoreHorizontalMove validate and rate the finished line. The recursion shares its state
 * through instance fields (board, usedNumbers, positionsNumbers, actualRow, actualEqualColumn,
 * deep), and it stops descending once the deadline set in makeMovement has passed.
 */
package com.quarotix.android.enumerados.ia;

import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.GameModel;
import com.quarotix.android.enumerados.request.AuthValues;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Board cells hold 0 for empty, -1 for '+', -2 for '-', -3 for '=' and positive values for chips;
 * chips go only where row plus column is odd and signs where it is even. positionsNumbers[i] holds
 * chip i's row and column, or -1,-1 when the chip counts as used but is left off the board.
 */
public class IA5 extends IA {
	/**
	 * @uml.property  name="numbers"
	 */
	int[] numbers;
	/**
	 * @uml.property  name="usedNumbers"
	 */
	boolean[] usedNumbers;
	/**
	 * @uml.property  name="board"
	 */
	int[][] board;
	/**
	 * @uml.property  name="positionsNumbers"
	 */
	int[][] positionsNumbers;
	/**
	 * @uml.property  name="signLockedActive"
	 */
	boolean signLockedActive=false;
	/**
	 * @uml.property  name="actualEqualColumn"
	 */
	int actualEqualColumn;
	/**
	 * @uml.property  name="inverted"
	 */
	boolean inverted;
	/**
	 * @uml.property  name="actualRow"
	 */
	int actualRow;
	/**
	 * Reused buffer holding the current equation as text for the regex check.
	 */
	private StringBuffer regexpString;
	/**
	 * One digit 1-9, one or more sign-digit pairs, '=', then a single digit, so multi-digit chip
	 * values never match.
	 */
	private String regex;
	/**
	 * Current recursion level of putNumbersHorizontal; 1 means the first chip of the line is being
	 * placed.
	 */
	int deep;
	/**
	 * Set when the whole matrix is empty; the equation must then cover the centre column instead
	 * of touching existing cells.
	 */
	boolean isFirstMovement;
	long maxTimeToSearch;
	/**
	 * Board before any tentative placement; it separates new cells from existing ones for
	 * multipliers, the reuse rule and the new-cell flag in bestMove.
	 */
	int[][] originalBoard;
	int numberMovemntsChecked;
	/**
	 * Scores above this bound are kept only while nothing within it has been found.
	 */
	float maxGoalScore = 40.0F;

	public IA5(AuthValues authValues){
		this.authValues=authValues;
		int[] dimensions={GameModel.NUMBER_CHIPS,2};
		positionsNumbers=(int[][]) Array.newInstance(int.class,dimensions);
		usedNumbers=new boolean[GameModel.NUMBER_CHIPS];
		regexpString=new StringBuffer();
		regex ="^[1-9]([+-][1-9])+=[1-9]$";
	}

	/**
	 * Rebuilds the working board from gameModel.matrix; with inverted set, each matrix column
	 * becomes a board row.
	 */
	private void copyBoard(){
		int[] dimensions={gameModel.getBoardRows(),gameModel.getBoardColumns()};
		board=(int[][]) Array.newInstance(int.class,dimensions);
		if(inverted){
			for (int r=0;r<gameModel.getBoardRows();r++)
				for (int c=0;c<gameModel.getBoardColumns();c++)
					board[c][r]=gameModel.matrix[r][c];				
		}else{
			for (int r=0;r<gameModel.getBoardRows();r++)
				for (int c=0;c<gameModel.getBoardColumns();c++)
					board[r][c]=gameModel.matrix[r][c];
		}
	}

	/**
	 * Same copy into originalBoard, which the search never writes, so it keeps the pre-move state.
	 */
	private void copyBoardOriginal(){		
		int[] dimensions={gameModel.getBoardRows(),gameModel.getBoardColumns()};
		originalBoard=(int[][]) Array.newInstance(int.class,dimensions);			
		if(inverted){		
			for (int r=0;r<gameModel.getBoardRows();r++)
				for (int c=0;c<gameModel.getBoardColumns();c++)
					originalBoard[c][r]=gameModel.matrix[r][c];				
		}else{
			for (int r=0;r<gameModel.getBoardRows();r++)
				for (int c=0;c<gameModel.getBoardColumns();c++)
					originalBoard[r][c]=gameModel.matrix[r][c];
		}
	}

	/**
	 * Returns null for the listed end states or when it is not this player's turn; otherwise it
	 * searches, applies the best move and returns the model.
	 */
	@Override
	public GameModel makeMovement(GameModel gameModel, int maxScoreGoal) {
		this.gameModel=gameModel;		
		this.maxGoalScore = maxScoreGoal;
		bestMove.clear();
		println("Compruebo jugadas para el juego: "+gameModel.id);
		long startTime=System.currentTimeMillis();
		maxTimeToSearch=MAX_TIME_TO_SEARCH+startTime;
		if(gameModel.status==Game.DRAW_GAME 
				|| gameModel.status==Game.JOINED_WON_GAME 
				|| gameModel.status==Game.EXPIRED_GAME 
				|| gameModel.status==Game.JOINED_GAVE_UP_GAME 
				|| gameModel.status==Game.OWNER_GAVE_UP_GAME 
				|| gameModel.status==Game.OWNER_WON_GAME 
				|| gameModel.status==Game.REJECTED 
				|| gameModel.status==Game.TOURNAMENT_ENDED){			
			return null;
		}
		if(gameModel.turn!=authValues.id) return null;

		// In a game still being created, the owner starts from an empty matrix of the board's
		// size. The other player's game, and any game outside the general tournament, is marked
		// ACCEPTED_GAME.
		if(gameModel.status==Game.CREATED_GAME || gameModel.status==Game.RANDOM_CREATED){
			if(gameModel.owner_id==authValues.id){
				int[] dimensions={gameModel.getBoardRows(),gameModel.getBoardColumns()};
				gameModel.matrix=(int[][]) Array.newInstance(int.class,dimensions);
			}else{
				gameModel.status=Game.ACCEPTED_GAME;
			}	
			if(gameModel.tournament_id!=Game.ID_TOURNAMENT_GENERAL) {				
				gameModel.status=Game.ACCEPTED_GAME;			
			}
		} //Si estado de inicio de juego.		
		
		numbers=gameModel.getActualNumbers();
		
		// When the card recorded for the previous turn is 6, putEqualHorizontal validates lines
		// with their current signs instead of calling putSignsHorizontal, and putNumbersHorizontal
		// tries skipping chips down to depth 3.
		if(gameModel.getCardUsedInTurn(gameModel.turn_count-1)==6)
			signLockedActive=true;
		else 
			signLockedActive=false;

		numberMovemntsChecked=0;
		maxScore=0;
		deep=0;
		// usedNumbers is a field reused across calls, so it must start clear.
		for(int i=0;i<GameModel.NUMBER_CHIPS;i++)
			usedNumbers[i]=false;			

		//Compruebo si es el primer movimiento; en el primer turno pruebo valores para la ficha más baja
		isFirstMovement=true;
		// The break only leaves the inner loop, but the flag stays false once any cell is
		// occupied.
		for (int r=0;r<gameModel.getBoardRows();r++)
			for (int c=0;c<gameModel.getBoardColumns();c++)
				if(gameModel.matrix[r][c]!=0){
					isFirstMovement=false;
					break;
				}
		if(isFirstMovement){
			if(gameModel.turn_count==0){
				// Each chip from index 1 is added to sumTotal, and any chip that becomes the new
				// minimum is taken back out. So {5,3,7,2} gives lowNumber 3 and sumTotal 7.
				int lowNumber=0;
				int sumTotal = 0;
				for(int i=1;i<GameModel.NUMBER_CHIPS;i++){
					sumTotal+=numbers[i];
					if(numbers[i]<numbers[lowNumber]){
						lowNumber=i;
						sumTotal-=numbers[i];						
					}
				}					
				// The lowest chip is replaced by each value from maxNumber down to 1. Each value
				// is searched horizontally through the centre row and vertically through the
				// centre column.
				int maxNumber=9;
				if(sumTotal%2==0){
					maxNumber=8;
				}
				for (int i=maxNumber;i>=1;i--){	
					numbers[lowNumber] = i;
					//HORIZONTAL
					inverted=false;
					deep=0;
					copyBoard();
					copyBoardOriginal();
					actualRow=gameModel.getBoardRowCenter();
					putNumbersHorizontal();	
					
					//VERTICAL
					inverted=true;
					deep=0;
					copyBoard();
					copyBoardOriginal();
					actualRow=gameModel.getBoardColumnCenter();
					putNumbersHorizontal();	
				}

			}else{
				//HORIZONTAL
				inverted=false;
				deep=0;
				copyBoard();
				copyBoardOriginal();
				actualRow=gameModel.getBoardRowCenter();
				putNumbersHorizontal();

				//VERTICAL
				inverted=true;
				deep=0;
				copyBoard();
				copyBoardOriginal();
				actualRow=gameModel.getBoardColumnCenter();
				putNumbersHorizontal();	
			}
		}else{
			//HORIZONTAL			
			inverted=false;
			copyBoard();
			copyBoardOriginal();
			
			// Rows are tried fullest first; the inner loop skips rows with no occupied cell.
			ArrayList<Sum> order=getExplorationOrder();
			for(Sum sum : order) {
				int row=sum.index;
				
				for (int c=0;c<gameModel.getBoardColumns();c++){					
					if(board[row][c]!=0){
						
						actualRow=row;
						println("compruebo fila: "+row);
						putNumbersHorizontal();
						break;
					}
				}	
			}
			
			//VERTICAL
			inverted=true;
			copyBoard();
			copyBoardOriginal();
			order=getExplorationOrder();
			for(Sum sum : order) {
				int row=sum.index;		
				
				// In the tutorial only board row 9 is tried. Chip 0 is preset at column 4, '+' at
				// column 5 and chip 1 at column 8, and then the '=' is placed.
				if(super.isTutorial()) {
					if(row==9) {						
						actualRow=row;						
						usedNumbers[0]=true;
						usedNumbers[1]=true;						
						positionsNumbers[0][0]=actualRow;
						positionsNumbers[0][1]=4;			
						positionsNumbers[1][0]=actualRow;
						positionsNumbers[1][1]=8;
						board[actualRow][4]=numbers[0];						
						board[actualRow][5]=-1;						
						board[actualRow][8]=numbers[1];						
						putEqualHorizontal();						
					}
				}else {									
					for (int c=0;c<gameModel.getBoardColumns();c++){										
						if(board[row][c]!=0){						
							actualRow=row;
							println("compruebo columna: "+row);
							putNumbersHorizontal();
							break;
						}
					}
				}							
			}			
		}		
		long ellapse=System.currentTimeMillis()-startTime;
		applyMovement(ellapse);
		return this.gameModel;

	}
	
	/**
	 * Covers rows 1 to rows-2 and sums only positive cells, so signs are ignored. The list is
	 * sorted descending by Sum.compareTo; for example, a row holding 3 and 7 (10) comes before a
	 * row holding 9.
	 */
	ArrayList<Sum> getExplorationOrder() {
		ArrayList<Sum> sum=new ArrayList<Sum>();
		
		for (int r=1;r<gameModel.getBoardRows()-1;r++){
			sum.add(new Sum());
			sum.get(r-1).index=r;
			for (int c=0;c<gameModel.getBoardColumns();c++){				
				if(board[r][c]>0){					
					sum.get(r-1).sum+=board[r][c];
				}				
			}
		}
		Collections.sort(sum);
		return sum;
	}

	void putNumbersHorizontal(){

		if(System.currentTimeMillis()>maxTimeToSearch) return;

		deep++;
		// A later move's line with no existing cell is dropped, since checkHorizontalMove would
		// reject every equation on it.
		if(!isFirstMovement && deep==1 && isEmptyOriginalRow(actualRow)) {
			return;			
		}

		boolean end=true;
		for(int i=0;i<GameModel.NUMBER_CHIPS;i++){
			if(!usedNumbers[i]){
				end=false;
				break;
			}			
		}
		//Si todos los números están colocados no procede seguir probando
		if(end){
			putEqualHorizontal();
			deep--;
			return;
		}

		for (int c=0;c<gameModel.getBoardColumns();c++){
			if(board[actualRow][c]==0 && (((actualRow + c)%2)!=0)){//Compruebo si celda libre y si par o impar.

				//Si no es el primer movimiento compruebo 'DEEP 1' que la casilla esté al lado de una ficha que esté en el juego
				if(!isFirstMovement && deep==1){
					boolean near=false;
					if(c>1 && board[actualRow][c-1]!=0){
						near=true;
					}else if(c>2 && board[actualRow][c-2]!=0){
						near=true;
					}else if(c<gameModel.getBoardColumns()-1 && board[actualRow][c+1]!=0){
						near=true;
					}else if(c<gameModel.getBoardColumns()-2 && board[actualRow][c+2]!=0){
						near=true;
					}
					if(!near) {						
						continue;
					}
				}
				
				//Compruebo 'DEEP MAYOR QUE 1' que el número tenga fichas al lado, hayan reamido del juego original o haya fichas de la jugada colocadas que no se puedan usar
				if(deep>1 && isUsedSomeNumber()){
					boolean near=false;
					if(c>2 && board[actualRow][c-2]!=0){
						near=true;
					}else if(c<gameModel.getBoardColumns()-2 && board[actualRow][c+2]!=0){
						near=true;
					}
					if(!near) {						
						continue;
					}					
				}
					
				
				for(int i=0;i<GameModel.NUMBER_CHIPS;i++){					
					if(usedNumbers[i]) 
						continue;
					usedNumbers[i]=true;
					positionsNumbers[i][0]=actualRow;
					positionsNumbers[i][1]=c;			

					board[actualRow][c]=numbers[i];

					putNumbersHorizontal();

					// The cell is cleared after the deeper call so sibling branches see it empty
					// again.
					board[actualRow][c]=0;

					// Leaving a chip unplaced is branched only at depth 1, or up to depth 3 while
					// no score exists or signs are locked. This bounds the search.
					if(deep==1 || (deep<=3 && maxScore==0) || (deep<=3 && signLockedActive) ){			

						//Pruebo también dejando la ficha sin colocar en el tablero.
						positionsNumbers[i][0]=-1;
						positionsNumbers[i][1]=-1;
						putNumbersHorizontal();
					}
					usedNumbers[i]=false;
				}
			}
		}
		deep--;
	}

	/**
	 * '=' candidates start one column left of the rightmost placed chip and must be empty sign
	 * cells with both neighbours occupied. getScoreHorizontalMove reads only chip cells, so the
	 * score is known before signs are chosen and weaker lines are dropped early.
	 */
	void putEqualHorizontal(){
		
		int starC=0;
		for(int i=0;i<GameModel.NUMBER_CHIPS;i++){
			if(usedNumbers[i]){
				if(positionsNumbers[i][1]!=-1 && positionsNumbers[i][1]>starC)
					starC=positionsNumbers[i][1];				
			}
		}		
		for (int c=starC-1;c<gameModel.getBoardColumns()-1;c++){
			if(board[actualRow][c]==0 && (((actualRow + c)%2)!=1) 
					&& board[actualRow][c-1]!=0 && board[actualRow][c+1]!=0){					

				actualEqualColumn=c;
				board[actualRow][c]=-3;
				
				if(isEquationPosible()){

					if(super.isTutorial()) {
						checkHorizontalMove();						
						saveBestHorizontalMove();
						maxScore=getScoreHorizontalMove();
						break;					
					}
					float maxTemp = getScoreHorizontalMove();
					// With maxGoalScore 40 and a best of 42, a candidate of 30 replaces it. With a
					// best of 30, 35 replaces it but 41 does not.
					if((maxTemp>maxScore && maxTemp<= maxGoalScore) || (maxScore > maxGoalScore && maxTemp <= maxGoalScore) || bestMove.size() == 0) {
						if(signLockedActive){
							if(checkHorizontalMove()){
								maxScore=maxTemp;								
								saveBestHorizontalMove();							
								printRowChips();
								println("Score:"+maxScore+ " en fila "+actualRow);
							}
						}else{
							//Pruebo las combinaciones de signos entre los números.
							putSignsHorizontal();
						}
					}				
				}

				// The '=' is removed before the next column is tried.
				board[actualRow][c]=0;
			}
		}
	}

	/**
	 * Signs never change a term's parity, so a true a±b=c forces a+b+c to be even. For example,
	 * 3,4,7 (sum 14) passes, and 3,4,8 (sum 15) is rejected without trying signs.
	 */
	boolean isEquationPosible(){
		boolean result=false;
		int cStart=Integer.MAX_VALUE;
		for(int i=0;i<GameModel.NUMBER_CHIPS;i++){
			if(usedNumbers[i]){
				if(positionsNumbers[i][1]!=-1 && positionsNumbers[i][1]<cStart)
					cStart=positionsNumbers[i][1];		
			}
		}				
		// Walks left from the leftmost placed chip to where the run starts, so existing cells
		// joined on the left count as part of the equation.
		while(true){
			if(cStart<0) break;
			else if(board[actualRow][cStart]==0 || board[actualRow][cStart]==-3)
				break;
			cStart--;
		}
		cStart++;
		int cEnd=actualEqualColumn+1;
		
		int sum=0;
		for(int c=cStart;c<=cEnd;c+=2){
			if(board[actualRow][c]==0){
				return false;
			}
			sum+=board[actualRow][c];
		}
		if(sum%2==0){
			result=true;
		}
		return result;
	}

	/**
	 * Each empty sign cell between two occupied cells anywhere in the row is set to '-' and then
	 * '+', recursively. Only a call that finds no such cell left checks and scores the line, with
	 * the same acceptance rule as putEqualHorizontal.
	 */
	void putSignsHorizontal(){	

		boolean puted=false;
		for (int c=1;c<gameModel.getBoardColumns()-1;c++){
			if(board[actualRow][c]==0 && (((actualRow + c)%2)!=1) 
					&& board[actualRow][c-1]!=0 && board[actualRow][c+1]!=0){
				
				for(int sign=-2;sign<=-1;sign++){
					board[actualRow][c]=sign;	
					
					puted=true;
					putSignsHorizontal();					

					board[actualRow][c]=0;					
				}
			}
		}

		if(!puted){
			if(checkHorizontalMove()){				
				float score=getScoreHorizontalMove();								
				if((score>maxScore && score<= maxGoalScore) || (maxScore > maxGoalScore && score <= maxGoalScore) || bestMove.size() == 0) {					
					maxScore=score;					
					saveBestHorizontalMove();
					printRowChips();
					println("Score:"+maxScore+ " en fila "+actualRow);
				}				
			}			
		}

	}

	boolean checkHorizontalMove(){		
		boolean result=false;
		numberMovemntsChecked++;
		
		int cStart=Integer.MAX_VALUE;
		for(int i=0;i<GameModel.NUMBER_CHIPS;i++){
			if(usedNumbers[i]){
				if(positionsNumbers[i][1]!=-1 && positionsNumbers[i][1]<cStart)
					cStart=positionsNumbers[i][1];
			}
		}		
		
		while(true){
			if(cStart<0) break;
			else if(board[actualRow][cStart]==0 || board[actualRow][cStart]==-3)
				break;
			cStart--;
		}
		cStart++;
		
		int cEnd=actualEqualColumn+1;
						
		// A later move must include some pre-existing cell in its span; a first move must span the
		// board's centre column.
		if(!isFirstMovement){
			boolean useNumbers=false;
			for(int i=cStart;i<=cEnd;i++){
				if(originalBoard[actualRow][i]!=0) {
					useNumbers=true;
					break;
				}
			}if(!useNumbers) {
				return result;				
			}
		}else 
			if(cStart>gameModel.getBoardColumnCenter() || cEnd<gameModel.getBoardColumnCenter()) {
				//Ecuación Inválida si en primer movimiento no esté En el centro.
				return result;				
			}
		
		//La ecuación debe empezar y acabar con Numeros y debe estar equilibrada
		if(regexpString.length()>0)
			regexpString.delete(0, regexpString.length());
		for (int c=cStart;c<=cEnd;c++){
			switch(board[actualRow][c]){
			case -3:
				regexpString.append("=");
				break;
			case -2:
				regexpString.append("-");
				break;
			case -1:
				regexpString.append("+");
				break;
			default:
				regexpString.append(""+board[actualRow][c]);
				break;
			}			
		}
		// Tracing 3+4=7 in columns 0-4: sum starts at 3, column 2 follows '+' to give 7, and the
		// loop stops before '=', so it matches cEnd's 7.
		if(regexpString.toString().matches(regex)){
			int sum=board[actualRow][cStart];
			for (int c = cStart+2;c<cEnd-1;c+=2){
				if(board[actualRow][c-1]==-2)
					sum-=board[actualRow][c];
				else
					sum+=board[actualRow][c];
			}						
			if(sum==board[actualRow][cEnd]){
				result=true;				
			}
		}	
		return result;
	}

	float getScoreHorizontalMove(){
		
		int cStart=Integer.MAX_VALUE;
		for(int i=0;i<GameModel.NUMBER_CHIPS;i++){
			if(usedNumbers[i]){
				if(positionsNumbers[i][1]!=-1 && positionsNumbers[i][1]<cStart)
					cStart=positionsNumbers[i][1];
			}
		}			
		while(true){
			if(cStart<0) break;
			else if(board[actualRow][cStart]==0 || board[actualRow][cStart]==-3)
				break;
			cStart--;
		}
		cStart++;
		int cEnd=actualEqualColumn+1;
		
		int score=0;
		// Only new cells get the board multiplier, looked up back in matrix coordinates when
		// inverted; existing cells count at face value.
		for (int c=cStart;c<=cEnd;c+=2){
			int multy=1;
			if(originalBoard[actualRow][c]==0){
				if(inverted)
					multy=gameModel.getMultiply(c,actualRow);
				else
					multy=gameModel.getMultiply(actualRow,c);
			}
			score+=(board[actualRow][c]*multy);
		}
		if(isUsedAllNumber()) 
			score+=gameModel.getExtraPointsUseAllChips();
		if(fillAllLine(actualRow,actualRow, cStart, cEnd))
			score+=gameModel.getExtraPointsFillLine();
		
		// A tie-breaker below 1 that favours centred equations. With 11 columns, span 3-7 has
		// midpoint 5 and gives 0.9, while span 0-4 has midpoint 2 and gives 0.6.
		float centerScore=(float) (0.9 - (Math.abs((cStart+((cEnd-cStart)/2)-(gameModel.getBoardColumns()/2)))*0.1));
				
		return score+centerScore;
	}

	void saveBestHorizontalMove() {
		
		int cStart=Integer.MAX_VALUE;
		try {
			for(int i=0;i<GameModel.NUMBER_CHIPS;i++){
				if(usedNumbers[i]){
					if(positionsNumbers[i][1]!=-1 && positionsNumbers[i][1]<cStart)
						cStart=positionsNumbers[i][1];
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			if(e!=null)
				e.printStackTrace();
		}

		while(true){
			if(cStart<0) break;
			else if(board[actualRow][cStart]==0 || board[actualRow][cStart]==-3)
				break;
			cStart--;
		}
		cStart++;
		int cEnd=actualEqualColumn+1;

		// Each entry is {matrix row, matrix column, 1 if new else 0, cell value}, covering signs
		// and '=' as well as chips.
		bestMove.clear();
		for (int c=cStart;c<=cEnd;c++){	

			try {
				int r;
				if(inverted) r=c;
				else r=actualRow;
				int col;
				if(inverted) col=actualRow;
				else col=c;
				bestMove.add(new int[]{r,col,originalBoard[actualRow][c]==0?1:0,board[actualRow][c]});
			} catch (NullPointerException e){
				if(e!=null)
					e.printStackTrace();
				break;
			}				
		}
	}

	/**
	 * True when at least one used chip has a board position rather than being skipped.
	 */
	boolean isUsedSomeNumber(){
		boolean result=false;
		for(int i=0;i<GameModel.NUMBER_CHIPS;i++){
			if(usedNumbers[i] && positionsNumbers[i][0]!=-1){				
				result=true;
				break;
			}
		}
		return result;
	}

	/**
	 * True only when every chip is on the board, which earns the all-chips bonus.
	 */
	boolean isUsedAllNumber(){
		boolean result=true;
		for(int i=0;i<GameModel.NUMBER_CHIPS;i++){
			if(usedNumbers[i] && positionsNumbers[i][0]!=-1){
				result=true;
			}else{
				result=false;
				break;
			}
		}
		return result;
	}

	boolean isEmptyOriginalRow(int row){
		boolean result=true;
		for(int c=0;c<gameModel.getBoardColumns();c++){
			if(originalBoard[row][c]!=0){
				result=false;
				break;
			}
		}
		return result;
	}

	/**
	 * A full line must start and end on chip cells. With 11 columns, row 4's chips sit in columns
	 * 1-9, so 9 cells (columns-2) fill it, while an odd row needs all 11.
	 */
	boolean fillAllLine(int rStart,int rEnd,int cStart,int cEnd){
		boolean fillAllLine=false;
		int numChips;
		if(cStart==cEnd){
			numChips = rEnd-rStart+1;
			if(gameModel.getBoardRows()%2==1){
				if(cStart%2==0){
					if(numChips==gameModel.getBoardRows()-2){
						fillAllLine=true;
					}
				} else if(numChips == gameModel.getBoardRows()){
					fillAllLine=true;
				}				
			}else if(numChips==gameModel.getBoardRows()-1){
				fillAllLine=true;
			}
		}
		if(rStart==rEnd){
			numChips = cEnd-cStart+1;
			if(gameModel.getBoardColumns()%2==1){				
				if(rStart%2==0){
					if(numChips==gameModel.getBoardColumns()-2){
						fillAllLine=true;
					}
				}else if(numChips==gameModel.getBoardColumns()){
					fillAllLine=true;
				}		
			}else if(numChips==gameModel.getBoardColumns()-1){
				fillAllLine=true;
			}
		}
		return fillAllLine;
	}

	/**
	 * compareTo compares o with this, so sorting gives descending sums.
	 */
	class Sum implements Comparable<Sum>{
		public int index;
		public int sum;
		
		@Override
		public int compareTo(Sum o) {
			return new Integer(o.sum).compareTo(new Integer(sum));  
		}
		
	}
	
	/**
	 * Logs the current row with '*' for empty cells.
	 */
	void printRowChips(){
		StringBuffer s = new StringBuffer();
		for (int c=0;c<gameModel.getBoardColumns();c++){
			switch(board[actualRow][c]){
				case -3:
					s.append("=");
					break;
				case -2:
					s.append("-");
					break;
				case -1:
					s.append("+");
					break;
				case 0:
					s.append("*");
					break;
				default:
					s.append(""+board[actualRow][c]);
					break;
			}			
		}	

		println(s.toString());
	}
	
	void printBoard(){
		StringBuffer s = new StringBuffer();		

		for (int r=0;r<gameModel.getBoardRows();r++){
			s.append("\n");			
			for (int c=0;c<gameModel.getBoardColumns();c++){
				switch(board[r][c]){
				case -3:
					s.append("=");
					break;
				case -2:
					s.append("-");
					break;
				case -1:
					s.append("+");
					break;
				case 0:
					s.append("*");
					break;
				default:
					s.append(""+board[r][c]);
					break;
				}
			}
		}
		println(s.toString());
	}

}
