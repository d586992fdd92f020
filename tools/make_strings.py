#!/usr/bin/env python3
"""Write the string pack and the three question packs into src/main/resources.

Pack format: u16 LE entry count, then per entry u16 LE byte length + Latin-1 bytes.
Run from anywhere:  python3 tools/make_strings.py
The output is deterministic (fixed seeds).
"""
import os
import random
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

# Host placeholders (getString): ### player name, ##$ value per mob member,
# ##% mob members left, ##@ bank, ##& eliminated this question,
# ##/ money won this question, ##* version (string 19 only).
STRINGS = {
    # menus, soft keys, prompts
    1: "BACK",
    2: "PLAY",
    3: "HELP",
    4: "SOUND",
    5: "MORE GAMES",
    6: "HIGH SCORES",
    7: "ABOUT",
    8: "EXIT",
    9: "ON",
    10: "OFF",
    11: "THIS GAME IS A WORK OF FICTION. THE HOST, THE MOB AND THE PLAYERS ARE ALL IMAGINARY.",
    12: "THE QUESTIONS ARE JUST FOR FUN. NO REAL MONEY CAN BE WON OR LOST.",
    13: "HOW TO PLAY",
    14: "CONTROLS",
    # rules pages (fontText, joined without separator)
    16: "You are the player. Against you stands the mob: 100 people.\n\n"
        "Each question has three answers. Choose one before the clock runs out.\n\n"
        "If you are right, every mob member who got it wrong is out, "
        "and the money each one was worth goes to your bank.\n\n",
    17: "After some questions you must choose: take the money in your bank "
        "and leave, or play on.\n\n"
        "If your answer is wrong, or the time runs out, you lose your bank "
        "and the mob members left share it.\n\n"
        "Beat the whole mob to win the top prize!\n\n",
    18: "You have three helps, each one usable once per game. "
        "Press * during a question to use one.\n\n"
        "Ask two: two mob members show their answers and the third answer is removed.\n\n"
        "Poll the mob: see how many mob members chose an answer.\n\n"
        "Trust the mob: the mob answers for you, right or wrong.\n",
    # about (19) and credits (19..29 joined without separator); each is one
    # block: heading line, body lines, then an empty line.
    19: "About\nA quiz game: you against a mob of 100.\nVersion ##*\n\n",
    20: "Game design\nThe design team\n\n",
    21: "Programming\nThe programming team\n\n",
    22: "Graphics\nThe art team\n\n",
    23: "Music and sound\nThe audio team\n\n",
    24: "Questions\nThe question writers\n\n",
    25: "Testing\nThe test team\n\n",
    26: "Production\nThe production team\n\n",
    27: "Special thanks\nEveryone who helped\n\n",
    28: "And you\nThe player\n\n",
    29: "Thank you for playing!\nSee you at the next show.\n\n",
    # host: intro and mob
    36: "GOOD EVENING AND WELCOME TO THE SHOW WHERE ONE PLAYER TAKES ON A MOB OF 100!",
    37: "EVERY MOB MEMBER WHO ANSWERS WRONG IS OUT, AND THEIR MONEY GOES TO THE PLAYER.",
    38: "BUT ONE WRONG ANSWER FROM THE PLAYER AND THE MOB TAKES IT ALL!",
    39: "WELCOME, ###! TONIGHT YOU FACE 100 PEOPLE. LET'S MEET THE MOB!",
    40: "WHAT A CROWD! ALL 100 OF THEM ARE HERE TO BEAT YOU.",
    41: "ARE YOU READY, ###? HERE COMES YOUR FIRST QUESTION.",
    42: "QUESTION 1. LET'S START WITH AN EASY ONE.",
    43: "QUESTION 2. THE MOB IS WATCHING YOU.",
    44: "QUESTION 3. YOU ARE DOING FINE SO FAR.",
    45: "QUESTION 4. STAY CALM AND THINK.",
    46: "QUESTION 5. THE MOB IS GETTING NERVOUS.",
    47: "QUESTION 6. NOW IT GETS HARDER.",
    48: "QUESTION 7. KEEP YOUR HEAD COOL.",
    49: "QUESTION 8. THE MOB WANTS YOUR MONEY.",
    50: "QUESTION 9. YOU HAVE COME A LONG WAY.",
    51: "QUESTION 10. ONLY THE BEST GET THIS FAR.",
    52: "QUESTION 11. THIS IS WHERE IT GETS SERIOUS.",
    53: "QUESTION 12. HERE WE GO AGAIN.",
    54: "QUESTION 13. STAY SHARP.",
    # helps (buttonFont: A-Z, digits, space, +|$/()-=;:?,)
    55: "ASK TWO",
    56: "POLL MOB",
    57: "TRUST MOB",
    58: "YOU STILL HAVE ALL 3 HELPS.",
    59: "YOU HAVE 2 HELPS LEFT.",
    60: "YOU HAVE 1 HELP LEFT. USE IT WELL.",
    61: "YOU HAVE NO HELPS LEFT. YOU ARE ON YOUR OWN!",
    62: "EACH MOB MEMBER YOU KNOCK OUT ON THIS QUESTION IS WORTH ##$.",
    66: "HERE IS THE QUESTION.",
    67: "LISTEN CAREFULLY. HERE IT COMES.",
    69: "CORRECT! NOW LET'S SEE WHO IN THE MOB GOT IT WRONG.",
    72: "THE CHOICE IS YOURS, ###. TAKE THE MONEY OR PLAY ON?",
    73: "THINK CAREFULLY. YOUR BANK HOLDS ##@.",
    74: "WILL YOU LEAVE WITH ##@ OR KEEP PLAYING?",
    75: "YOUR BANK HOLDS ##@. WILL YOU TAKE THE MONEY OR PLAY ON?",
    76: "YOU TAKE ##@ AND LEAVE EARLY. THE MOB IS STILL ##% STRONG.",
    77: "YOU TAKE ##@. A SAFE CHOICE WITH ##% MOB MEMBERS LEFT.",
    78: "YOU TAKE ##@. NOT BAD AT ALL, ###!",
    79: "YOU TAKE ##@. ONLY ##% MOB MEMBERS WERE LEFT. GREAT GAME!",
    80: "YOU TAKE ##@ HOME. JUST ##% LEFT. SO CLOSE TO BEATING THEM ALL!",
    81: "YOU PLAY ON! A BRAVE CHOICE, ###.",
    82: "LET'S MOVE ON TO THE NEXT QUESTION.",
    83: "WRONG! AND THE MOB IS STILL ##% STRONG. WHAT A PITY.",
    84: "WRONG! THAT ANSWER COSTS YOU YOUR BANK.",
    85: "OH NO, THAT IS WRONG, ###!",
    86: "WRONG! AND YOU WERE DOING SO WELL.",
    87: "WRONG! WITH ONLY ##% MOB MEMBERS LEFT. SO CLOSE!",
    88: "NOW LET'S SEE WHO IN THE MOB GOT IT RIGHT.",
    89: "WAS THE MOB ANY SMARTER? LET'S SEE.",
    90: "WHO IN THE MOB KNEW THE ANSWER?",
    91: "THE ##% MOB MEMBERS LEFT SHARE YOUR MONEY!",
    93: "THE LAST MOB MEMBER TAKES ALL YOUR MONEY!",
    95: "THANK YOU FOR PLAYING, ###. GOODBYE!",
    98: "INCREDIBLE! YOU BEAT THE WHOLE MOB AND WIN ##@!",
    99: "##& MOB MEMBERS ARE OUT! YOU WIN ##/. YOUR BANK HOLDS ##@.",
    100: "NOW, ###, YOU HAVE A CHOICE TO MAKE.",
    101: "TIME IS UP! A SLOW START COSTS YOU THE GAME, ###.",
    102: "TIME IS UP! NO ANSWER IS A WRONG ANSWER.",
    103: "TOO SLOW! THE CLOCK BEAT YOU.",
    104: "THE TIME HAS RUN OUT!",
    # pause menu, prompts
    105: "RESUME",
    106: "HELP",
    108: "MAIN MENU",
    110: "LOADING",
    111: "EXIT THE GAME?",
    112: "QUIT TO THE MAIN MENU? THIS GAME WILL BE LOST.",
    114: "ENABLE SOUND?",
    117: "CHARACTERS",
    118: "WELCOME BACK! PLAY AS",
    121: "UP",
    122: "LEFT",
    123: "RIGHT",
    124: "DOWN",
    125: "SELECT",
    128: "NEXT",
    129: "BACK",
    131: " ",
    132: "SELECT",
    133: "YES",
    134: "NO",
    136: "PLAY ON",
    150: "ENTER YOUR NAME",
    152: "PRESS * TO USE A HELP",
    154: "PRESS ANY KEY",
    # mob groups shown in the presentation (5 members each)
    156: "QUINTUPLETS",
    157: "5 STUDENTS",
    158: "5 TEACHERS",
    159: "5 COOKS",
    160: "5 TAXI DRIVERS",
    161: "A BAND OF 5",
    162: "5 DOCTORS",
    163: "5 FARMERS",
    164: "5 ARTISTS",
    165: "5 NURSES",
    166: "5 PILOTS",
    167: "5 SINGERS",
    168: "5 GRANDPARENTS",
    169: "A TEAM OF 5",
    170: "5 QUIZ FANS",
    # help descriptions (host box)
    171: "ASK TWO: TWO MOB MEMBERS SHOW THEIR ANSWERS AND THE THIRD ANSWER IS REMOVED.",
    172: "POLL MOB: PICK AN ANSWER AND SEE HOW MANY MOB MEMBERS CHOSE IT.",
    173: "TRUST MOB: THE MOB ANSWERS FOR YOU. IT MAY BE RIGHT... OR WRONG!",
    174: "POLL MOB: PICK ONE OF THE ANSWERS LEFT AND SEE HOW MANY MOB MEMBERS CHOSE IT.",
    175: "CHOOSE AN ANSWER AND I WILL TELL YOU HOW MANY MOB MEMBERS PICKED IT.",
    176: "VOTES:",
    177: "HIGH SCORES",
    178: "MONEY WON",
    179: "QUESTIONS",
    180: "MOB BEATEN",
    181: "ANSWER",
    182: "BACK",
    183: "RESET",
    184: "DELETE ALL HIGH SCORES?",
    186: "CHOOSE DIFFICULTY",
    187: "EASY",
    188: "MEDIUM",
    189: "HARD",
    190: "FEWER THAN 10 MOB MEMBERS ARE LEFT. TAKE THE MONEY NOW OR PLAY ON?",
    191: "PLAY ON",
    192: "TAKE THE MONEY",
}
STRING_COUNT = 194
FILLER = "-"


def write_pack(name, entries):
    data = bytearray(struct.pack("<H", len(entries)))
    for s in entries:
        b = s.encode("latin-1")
        data += struct.pack("<H", len(b)) + b
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


def wrong_answers(rng, right, steps):
    """Two distinct positive values near `right`."""
    out = []
    while len(out) < 2:
        v = right + rng.choice(steps) * rng.choice((-1, 1))
        if v > 0 and v != right and v not in out:
            out.append(v)
    return out


def question(rng, text, right, steps):
    answers = wrong_answers(rng, right, steps)
    pos = rng.randrange(3)
    answers.insert(pos, right)
    return [text] + [str(a) for a in answers] + [str(pos + 1)]


def easy(rng):
    a, b = rng.randint(2, 30), rng.randint(2, 20)
    return "WHAT IS %d + %d?" % (a, b), a + b, (1, 2, 3, 10)


def medium(rng):
    if rng.random() < 0.5:
        a, b = rng.randint(3, 12), rng.randint(3, 12)
        return "WHAT IS %d X %d?" % (a, b), a * b, (1, 2, a, b)
    a = rng.randint(30, 99)
    b = rng.randint(11, a - 5)
    return "WHAT IS %d - %d?" % (a, b), a - b, (1, 2, 10)


def hard(rng):
    kind = rng.randrange(3)
    if kind == 0:
        a, b = rng.randint(13, 99), rng.randint(3, 9)
        return "WHAT IS %d X %d?" % (a, b), a * b, (b, 10, 2 * b, 20)
    if kind == 1:
        d, q = rng.randint(3, 12), rng.randint(6, 30)
        return "WHAT IS %d / %d?" % (d * q, d), q, (1, 2, 3)
    n = rng.randint(11, 40)
    return "WHAT IS %d SQUARED?" % n, n * n, (n, 2 * n, 10)


def questions(make, count, seed):
    rng = random.Random(seed)
    seen, entries = set(), []
    while len(seen) < count:
        text, right, steps = make(rng)
        if text not in seen:
            seen.add(text)
            entries += question(rng, text, right, steps)
    return entries


def main():
    os.makedirs(OUT, exist_ok=True)
    write_pack("strings0.str", [STRINGS.get(i, FILLER) for i in range(STRING_COUNT)])
    write_pack("Questions_Easy0.str", questions(easy, 243, 1))
    write_pack("Questions_Medium0.str", questions(medium, 244, 2))
    write_pack("Questions_Hard0.str", questions(hard, 250, 3))


if __name__ == "__main__":
    main()
