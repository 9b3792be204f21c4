package de.torrino.asteroid;
