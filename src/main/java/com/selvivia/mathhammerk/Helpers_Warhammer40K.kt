package com.selvivia.mathhammerk
