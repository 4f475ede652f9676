#!/usr/bin/env python3
"""Writes the placeholder images the UI helpers load (Layout / UiRenderer / FrameManager frame 2).

Run from anywhere: python3 tools/makeui.py
"""
from makedata import png, number_at


def digits(rgba):
    return lambda x, y: rgba if x < 70 and number_at(x // 7, (x // 7) * 7 + 2, 1)(x, y) else (0, 0, 0, 0)


if __name__ == "__main__":
    # cover over an inactive set-bonus icon (Layout 2, elements 32..49 are 20x13)
    png("coverImage", 20, 13, lambda x, y: (0, 0, 0, 170))
    # red and green digit strips that UiRenderer loads when its class is first used
    png("UI_shuzired", 70, 7, digits((255, 60, 60, 255)))
    png("UI_shuzigreen", 70, 7, digits((60, 255, 60, 255)))
