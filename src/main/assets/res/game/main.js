var game = "game";
